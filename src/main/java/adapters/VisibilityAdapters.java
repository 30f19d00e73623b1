package adapters;

import android.view.View;

import androidx.annotation.Nullable;

/** The layouts' visibility bindings: a view shows (or hides) while its value is true; null counts as false. */
public final class VisibilityAdapters {
    private VisibilityAdapters() {
    }

    public static void showIf(View view, @Nullable Boolean visible) {
        view.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
    }

    public static void hideIf(View view, @Nullable Boolean hidden) {
        view.setVisibility(Boolean.TRUE.equals(hidden) ? View.GONE : View.VISIBLE);
    }
}
