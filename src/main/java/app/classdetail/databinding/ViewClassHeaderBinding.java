/*
 * Binds the header's name, date and time texts from three LiveData of a ClassHeaderViewModel,
 * observed in slots 0 to 2 so that each change rebinds the header. The ComposeViews are only
 * looked up, and this class sets no content on them.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassHeaderViewModel;

/** res/layout/view_class_header.xml: the class's name, date and time, its staff and status chips and its spot. */
public class ViewClassHeaderBinding extends SectionBinding {
    public final TextView className;
    public final TextView classDate;
    public final TextView classTime;
    public final ComposeView staffLoadingComposeView;
    public final ComposeView reservationStatusChip;
    public final ComposeView spotContentParent;
    @Nullable
    private ClassHeaderViewModel viewModel;

    public ViewClassHeaderBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Three slots, one for each LiveData observed in executeBindings.
        super(bindingComponent, root, 3);
        className = root.findViewById(R.id.class_name);
        classDate = root.findViewById(R.id.class_date);
        classTime = root.findViewById(R.id.class_time);
        staffLoadingComposeView = root.findViewById(R.id.staff_loading_compose_view);
        reservationStatusChip = root.findViewById(R.id.reservation_status_chip);
        spotContentParent = root.findViewById(R.id.spot_content_parent);
        setRootTag(root);
        // Runs last, so the bind it requests happens after every view above is found.
        invalidateAll();
    }

    /**
     * Storing a new model requests a rebind, and the next observe calls register the new model's
     * LiveData in the slots.
     */
    public void setViewModel(@Nullable ClassHeaderViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        ClassHeaderViewModel model = viewModel;
        // With no model, all three texts are set to null and so cleared.
        setText(className, model != null ? observe(0, model.getName()) : null);
        setText(classDate, model != null ? observe(1, model.getDate()) : null);
        setText(classTime, model != null ? observe(2, model.getTime()) : null);
    }
}
