/*
 * Binds the location section's name from the name LiveData of a ClassLocationViewModel, observed
 * in slot 0 so the text follows changes. The calendar ComposeView is only looked up here.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassLocationViewModel;

/** res/layout/view_class_location.xml: where the class is, and its calendar section. */
public class ViewClassLocationBinding extends SectionBinding {
    public final TextView locationName;
    public final ComposeView classCalendar;
    @Nullable
    private ClassLocationViewModel viewModel;

    public ViewClassLocationBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // One slot, for the name.
        super(bindingComponent, root, 1);
        locationName = root.findViewById(R.id.location_name);
        classCalendar = root.findViewById(R.id.class_calendar);
        setRootTag(root);
        // Runs last, so the first bind happens after both views are found.
        invalidateAll();
    }

    public void setViewModel(@Nullable ClassLocationViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        // With no model, the name is set to null and so cleared.
        setText(locationName, viewModel != null ? observe(0, viewModel.getName()) : null);
    }
}
