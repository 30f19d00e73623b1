/*
 * Shows the teacher's name from a ClassStaffViewModel, observing its name LiveData in slot 0 so
 * that the text follows changes. The same model type also feeds ViewClassStaffBinding.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassStaffViewModel;

/** res/layout/view_class_staff_and_assistants.xml: the teacher of the spot-selection layout. */
public class ViewClassStaffAndAssistantsBinding extends SectionBinding {
    public final TextView staffName;
    @Nullable
    private ClassStaffViewModel viewModel;

    public ViewClassStaffAndAssistantsBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        staffName = root.findViewById(R.id.staff_name);
        setRootTag(root);
        // Runs last, so the first bind sees staffName already found.
        invalidateAll();
    }

    /**
     * Stores the model and requests a rebind; a null model clears the name on the next bind.
     */
    public void setViewModel(@Nullable ClassStaffViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        setText(staffName, viewModel != null ? observe(0, viewModel.getName()) : null);
    }
}
