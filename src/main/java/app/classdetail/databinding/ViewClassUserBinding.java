/*
 * Sets the booking line's text from a string resource id held in the LiveData of a
 * ClassUserViewModel, observed in slot 0. A UserViewModel can also be set, and either setter
 * stores its model and requests a rebind of the section. The add-guest ComposeView is only looked
 * up here.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassUserViewModel;
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel;

/** res/layout/view_class_user.xml: who the booking is for, and the button adding a guest. */
public class ViewClassUserBinding extends SectionBinding {
    public final TextView userText;
    public final ComposeView addGuest;
    @Nullable
    private ClassUserViewModel classUserViewModel;
    @Nullable
    private UserViewModel userViewModel;

    public ViewClassUserBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        userText = root.findViewById(R.id.user_text);
        addGuest = root.findViewById(R.id.add_guest);
        setRootTag(root);
        invalidateAll();
    }

    public void setClassUserViewModel(@Nullable ClassUserViewModel classUserViewModel) {
        this.classUserViewModel = classUserViewModel;
        variableChanged();
    }

    public void setUserViewModel(@Nullable UserViewModel userViewModel) {
        this.userViewModel = userViewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        // The value is an Integer, not an int, so a missing value stays null instead of failing on
        // unboxing.
        Integer textId = classUserViewModel != null ? observe(0, classUserViewModel.getUserTextId()) : null;
        // A null or 0 id leaves the text as it was; 0 is not a valid resource id, so setText would
        // throw on it.
        if (textId != null && textId != 0) {
            userText.setText(textId);
        }
    }
}
