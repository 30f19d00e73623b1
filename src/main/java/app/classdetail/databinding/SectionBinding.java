package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.OnRebindCallback;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

/**
 * A section the class detail layout includes: it binds its views from its view models' LiveData,
 * and binds again whenever one of them changes.
 */
abstract class SectionBinding extends ViewDataBinding {

    /** Set by a change, cleared as the binding starts; its container binds it only while set. */
    private boolean pending = true;

    SectionBinding(@Nullable DataBindingComponent bindingComponent, View root, int liveDataCount) {
        super(bindingComponent, root, liveDataCount);
        addOnRebindCallback(new OnRebindCallback<SectionBinding>() {
            @Override
            public boolean onPreBind(SectionBinding binding) {
                binding.pending = false;
                return true;
            }
        });
    }

    /** Observes data under slot and gives its current value (null without data). */
    @Nullable
    protected <T> T observe(int slot, @Nullable LiveData<T> data) {
        updateLiveDataRegistration(slot, data);
        return data != null ? data.getValue() : null;
    }

    protected static void setText(@Nullable TextView view, @Nullable CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Binds again after a variable is set. */
    protected void variableChanged() {
        pending = true;
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        pending = true;
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        pending = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return pending;
    }
}
