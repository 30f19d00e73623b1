/*
 * Binds the spot-selection header from two view models. Name, date and time come from a
 * ClassHeaderViewModel in slots 0 to 2, and the location name comes from a ClassLocationViewModel
 * in slot 3. Three separate setters take the models, and each one stores its own model and
 * requests a rebind. The ComposeViews are only looked up, and this class sets no content on them.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassHeaderViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassLocationViewModel;

/**
 * res/layout/view_class_header_v2.xml: the header of the spot-selection layout, which also names
 * the location and animates the spot.
 */
public class ViewClassHeaderV2Binding extends SectionBinding {
    public final TextView className;
    public final TextView classDate;
    public final TextView classTime;
    public final TextView locationName;
    public final ComposeView staffLoadingComposeView;
    public final ComposeView reservationStatusChip;
    public final ComposeView spotContentParent;
    public final ComposeView animationComposableView;
    @Nullable
    private ClassDetailViewModel classDetailViewModel;
    @Nullable
    private ClassHeaderViewModel headerViewModel;
    @Nullable
    private ClassLocationViewModel locationViewModel;

    public ViewClassHeaderV2Binding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Four slots, one for each LiveData observed in executeBindings.
        super(bindingComponent, root, 4);
        className = root.findViewById(R.id.class_name);
        classDate = root.findViewById(R.id.class_date);
        classTime = root.findViewById(R.id.class_time);
        locationName = root.findViewById(R.id.location_name);
        staffLoadingComposeView = root.findViewById(R.id.staff_loading_compose_view);
        reservationStatusChip = root.findViewById(R.id.reservation_status_chip);
        spotContentParent = root.findViewById(R.id.spot_content_parent);
        animationComposableView = root.findViewById(R.id.animation_composable_view);
        setRootTag(root);
        // Runs last, so the first bind happens after all eight views are found.
        invalidateAll();
    }

    /**
     * ViewDataBinding.requestRebind does nothing while a rebind is already scheduled, so setting
     * several models in a row leads to a single bind.
     */
    public void setClassDetailViewModel(@Nullable ClassDetailViewModel classDetailViewModel) {
        this.classDetailViewModel = classDetailViewModel;
        variableChanged();
    }

    public void setHeaderViewModel(@Nullable ClassHeaderViewModel headerViewModel) {
        this.headerViewModel = headerViewModel;
        variableChanged();
    }

    public void setLocationViewModel(@Nullable ClassLocationViewModel locationViewModel) {
        this.locationViewModel = locationViewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        // Header and location are independent: either model may be null, and a null model clears
        // only its own texts.
        ClassHeaderViewModel header = headerViewModel;
        setText(className, header != null ? observe(0, header.getName()) : null);
        setText(classDate, header != null ? observe(1, header.getDate()) : null);
        setText(classTime, header != null ? observe(2, header.getTime()) : null);
        // Uses slot 3 so that the location's registration does not replace the header's
        // registrations in slots 0 to 2.
        setText(locationName, locationViewModel != null ? observe(3, locationViewModel.getName()) : null);
    }
}
