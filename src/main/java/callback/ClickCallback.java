package callback;

import android.view.View;

/** A binding's click listener: hands the click to its listener with the id of the view's callback. */
public final class ClickCallback implements View.OnClickListener {
    public interface Listener {
        void onCallbackClick(int sourceId, View callbackArg);
    }

    private final Listener listener;
    private final int sourceId;

    public ClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onCallbackClick(sourceId, view);
    }
}
