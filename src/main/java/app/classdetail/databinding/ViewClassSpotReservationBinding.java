/*
 * Shows the held spot's name from a ClassSpotReservationViewModel, observing its spot-name
 * LiveData in slot 0 so that the text follows changes.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassSpotReservationViewModel;

/** res/layout/view_class_spot_reservation.xml: the spot the client holds. */
public class ViewClassSpotReservationBinding extends SectionBinding {
    public final TextView spotName;
    @Nullable
    private ClassSpotReservationViewModel viewModel;

    public ViewClassSpotReservationBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        spotName = root.findViewById(R.id.spot_name);
        setRootTag(root);
        // Runs last, so the first bind sees spotName already found.
        invalidateAll();
    }

    /**
     * Stores the model and requests a rebind; a null model clears the spot name on the next bind.
     */
    public void setViewModel(@Nullable ClassSpotReservationViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        setText(spotName, viewModel != null ? observe(0, viewModel.getSpotName()) : null);
    }
}
