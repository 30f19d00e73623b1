/*
 * Binds nothing, because the overlay observes no LiveData; it only tags its root and marks itself
 * pending like every section.
 */
package app.classdetail.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** res/layout/loading_overlay_data.xml: the progress shown over the screen while it loads. */
public class LoadingOverlayDataBinding extends SectionBinding {

    public LoadingOverlayDataBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Zero slots, as executeBindings observes nothing.
        super(bindingComponent, root, 0);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
    }
}
