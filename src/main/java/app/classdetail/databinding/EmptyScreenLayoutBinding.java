/*
 * Shows the empty screen's message from the state LiveData of an EmptyScreenViewModel.
 * SectionBinding observes that LiveData, so a new state rebinds the view.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel;
import emptyscreen.InitData;

/** res/layout/empty_screen_layout.xml: the message shown instead of a class that could not load. */
public class EmptyScreenLayoutBinding extends SectionBinding {
    public final TextView emptyMessage;
    @Nullable
    private EmptyScreenViewModel viewModel;

    public EmptyScreenLayoutBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Uses one LiveData slot, slot 0, for the state.
        super(bindingComponent, root, 1);
        emptyMessage = root.findViewById(R.id.empty_message);
        setRootTag(root);
        // Comes after the view lookup, since the bind it requests writes to emptyMessage.
        invalidateAll();
    }

    public void setViewModel(@Nullable EmptyScreenViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        // With no view model or no state value yet, the message keeps its current text instead of
        // being cleared.
        InitData data = viewModel != null ? observe(0, viewModel.getState()) : null;
        if (data != null) {
            emptyMessage.setText(data.getMessageRes());
        }
    }
}
