/*
 * Shows the teacher's name from a ClassStaffViewModel, observing its name LiveData in slot 0 so
 * that the text follows changes. The icon ComposeView is only looked up here.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassStaffViewModel;

/** res/layout/view_class_staff.xml: the class's teacher, with an icon. */
public class ViewClassStaffBinding extends SectionBinding {
    /**
     * This is the section's root view itself, not a child found by id.
     */
    public final View layout;
    public final ComposeView staffIconView;
    public final TextView staffName;
    @Nullable
    private ClassStaffViewModel viewModel;

    public ViewClassStaffBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        layout = root;
        staffIconView = root.findViewById(R.id.staff_icon_view);
        staffName = root.findViewById(R.id.staff_name);
        setRootTag(root);
        // Runs last, so the first bind sees the views already found.
        invalidateAll();
    }

    public void setViewModel(@Nullable ClassStaffViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        // With no model, the name is set to null and so cleared.
        setText(staffName, viewModel != null ? observe(0, viewModel.getName()) : null);
    }
}
