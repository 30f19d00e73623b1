/*
 * Maps a data-bound layout id to the binding that wraps its inflated view. The data binding
 * runtime uses it to build the class detail screen's binding and the bindings of the sections it
 * includes.
 */
package app.classdetail.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.weldaza.fma.R;

/** The app's data-bound layouts (the class detail screen and the sections it includes) and their bindings. */
public class ClassDetailBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Ids are tested in turn: class_detail gets the concrete ClassDetailBindingImpl, and each
        // section layout gets its own binding class.
        if (layoutId == R.layout.class_detail) return new ClassDetailBindingImpl(component, view);
        if (layoutId == R.layout.view_class_header) return new ViewClassHeaderBinding(component, view);
        if (layoutId == R.layout.view_class_header_v2) return new ViewClassHeaderV2Binding(component, view);
        if (layoutId == R.layout.view_class_spot_reservation) return new ViewClassSpotReservationBinding(component, view);
        if (layoutId == R.layout.view_class_user) return new ViewClassUserBinding(component, view);
        if (layoutId == R.layout.view_class_staff) return new ViewClassStaffBinding(component, view);
        if (layoutId == R.layout.view_class_staff_and_assistants) return new ViewClassStaffAndAssistantsBinding(component, view);
        if (layoutId == R.layout.view_class_location) return new ViewClassLocationBinding(component, view);
        if (layoutId == R.layout.view_class_description) return new ViewClassDescriptionBinding(component, view);
        if (layoutId == R.layout.loading_overlay_data) return new LoadingOverlayDataBinding(component, view);
        if (layoutId == R.layout.empty_screen_layout) return new EmptyScreenLayoutBinding(component, view);
        // Any other layout id gives null, meaning this mapper has no binding for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for every id, so this mapper binds no layout from several root views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Returns 0 for every tag, so this mapper finds no layout by tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Names only BR ids 13 and 14, the two variables of the class detail layout; any other id
        // gives null.
        return id == 13 ? "userViewModel" : id == 14 ? "classDetailViewModel" : null;
    }
}
