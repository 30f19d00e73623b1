/*
 * Binds the class-detail screen layout to two view models: a ClassDetailViewModel that feeds
 * nearly every view, and a UserViewModel that only reaches the user section. The constructor pulls
 * views and ten included child bindings out of the slot array that mapBindings fills. Setters and
 * LiveData change callbacks only OR bits into dirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits, works out derived values such as which header, staff and
 * location sections show and the primary button text and icon, pushes them to the views, and then
 * runs the child bindings. Button clicks come back through onCallbackClick, which forwards them to
 * the ClassDetailViewModel.
 */
package app.classdetail.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import adapters.VisibilityAdapters;
import callback.ClickCallback;
import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDescriptionViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassHeaderViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassLocationViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassSpotReservationViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassStaffViewModel;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassUserViewModel;
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel;
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;

/**
 * As a ClickCallback.Listener, this class receives every click from the two ClickCallback objects
 * built in the constructor, told apart by the source id each was created with.
 */
public class ClassDetailBindingImpl extends ClassDetailBinding   implements ClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized 29 to match the slot count passed to mapBindings in the public constructor; slot 0
        // is the root layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(29);
        // Included layouts nested directly under the root (slot 0): the loading overlay goes to
        // slot 18 and the empty screen to slot 19, which the private constructor then casts to
        // LoadingOverlayDataBinding and EmptyScreenLayoutBinding.
        sIncludes.setIncludes(0, 
            new String[] {"loading_overlay_data", "empty_screen_layout"},
            new int[] {18, 19},
            new int[] {R.layout.loading_overlay_data,
                R.layout.empty_screen_layout});
        // Includes under slot 2, the container layout: the two header variants, spot reservation
        // and user sections fill slots 10 to 13 in the listed order.
        sIncludes.setIncludes(2, 
            new String[] {"view_class_header", "view_class_header_v2", "view_class_spot_reservation",
                "view_class_user"},
            new int[] {10, 11, 12, 13},
            new int[] {R.layout.view_class_header,
                R.layout.view_class_header_v2,
                R.layout.view_class_spot_reservation,
                R.layout.view_class_user});
        // Includes under slot 4, the info container: staff, staff-and-assistants, location and
        // description sections fill slots 14 to 17.
        sIncludes.setIncludes(4, 
            new String[] {"view_class_staff", "view_class_staff_and_assistants", "view_class_location",
                "view_class_description"},
            new int[] {14, 15, 16, 17},
            new int[] {R.layout.view_class_staff,
                R.layout.view_class_staff_and_assistants,
                R.layout.view_class_location,
                R.layout.view_class_description});
        // Views that carry no binding expression but still need a field are looked up by resource
        // id and put in slots 20 to 28; those slots are what the super constructor call reads for
        // fields such as the drag handle and the footer views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.action_pay_sheet_root, 20);
        sViewsWithIds.put(R.id.action_online_pay, 21);
        sViewsWithIds.put(R.id.footer_bar_background, 22);
        sViewsWithIds.put(R.id.bottom_sheet_drag_handle, 23);
        sViewsWithIds.put(R.id.content_holder_layout, 24);
        sViewsWithIds.put(R.id.data_divider, 25);
        sViewsWithIds.put(R.id.footer_content, 26);
        sViewsWithIds.put(R.id.subtitle_text, 27);
        sViewsWithIds.put(R.id.top_bar_shadow, 28);
    }
    // views
    @NonNull
    private final ConstraintLayout containerLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    /**
     * Built with source id 2 and attached to primaryActionButton, while firstClickListener (id 1)
     * goes to secondaryActionButton, so the order of the field names is the reverse of the button
     * roles.
     */
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;
    /**
     * Slot 5; shows the message text and is visible only while the details LiveData is not true,
     * the reverse of headerLayout.
     */
    @NonNull
    private final android.widget.TextView titleText;
    /**
     * Slot 6; visible only while the details LiveData is true.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout headerLayout;
    // one bit per observed field (0..27) and variable (28, 29); higher bits mark evaluated branches
    private long dirtyFlags = -1L;

    /**
     * Entry point for inflation: the root view and optional component are all it needs, since the
     * slot array is built from them before the private constructor runs.
     */
    public ClassDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills 29 slots, using sIncludes for
        // nested layouts and sViewsWithIds for plain views; the array is only used during
        // construction.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ClassDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 28 is the number of local observable field ids (0 to 27) that onFieldChange dispatches;
        // the following arguments cast fixed slots to the base-class field types, so slot indexes
        // here must stay in step with sIncludes and sViewsWithIds.
        super(bindingComponent, root, 28
            , (androidx.compose.ui.platform.ComposeView) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.FrameLayout) bindings[27]
            , (android.widget.Space) bindings[8]
            , (androidx.compose.ui.platform.ComposeView) bindings[3]
            , (ViewClassDescriptionBinding) bindings[17]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (ViewClassHeaderBinding) bindings[10]
            , (androidx.constraintlayout.widget.Barrier) bindings[22]
            , (ViewClassHeaderV2Binding) bindings[11]
            , (ViewClassLocationBinding) bindings[16]
            , (ViewClassSpotReservationBinding) bindings[12]
            , (ViewClassStaffBinding) bindings[14]
            , (ViewClassStaffAndAssistantsBinding) bindings[15]
            , (ViewClassUserBinding) bindings[13]
            , (androidx.compose.ui.platform.ComposeView) bindings[20]
            , (androidx.compose.ui.platform.ComposeView) bindings[21]
            , (com.google.android.material.divider.MaterialDivider) bindings[25]
            , (EmptyScreenLayoutBinding) bindings[19]
            , (LoadingOverlayDataBinding) bindings[18]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (android.widget.ScrollView) bindings[1]
            , (android.widget.Button) bindings[7]
            , (android.view.View) bindings[28]
            );
        // Clearing each tag removes the marker mapBindings used to locate the view, so the tag is
        // free for other use after construction.
        this.actionSpacer.setTag(null);
        this.topComposeView.setTag(null);
        // Each included binding is registered as a child of this one; the same ten children are
        // then invalidated, checked, given the lifecycle owner and executed by the methods below.
        setContainedBinding(this.descriptionLayout);
        this.infoContainer.setTag(null);
        this.rootLayout.setTag(null);
        setContainedBinding(this.headerV1Layout);
        setContainedBinding(this.headerV2Layout);
        setContainedBinding(this.locationLayout);
        setContainedBinding(this.spotReservationLayout);
        setContainedBinding(this.staffLayout);
        setContainedBinding(this.staffAndAssistantsLayout);
        setContainedBinding(this.userLayout);
        setContainedBinding(this.emptyScreen);
        setContainedBinding(this.loadingData);
        // Container, title and header views are only needed here, so they are held in this class
        // rather than passed up to the base class.
        this.containerLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.containerLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[5];
        this.titleText.setTag(null);
        this.headerLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[6];
        this.headerLayout.setTag(null);
        this.primaryActionButton.setTag(null);
        this.contentScroll.setTag(null);
        this.secondaryActionButton.setTag(null);
        // Links the root view back to this binding object so it can be found from the view later.
        setRootTag(root);
        // listeners
        this.firstClickListener = new ClickCallback(this, 1);
        this.secondClickListener = new ClickCallback(this, 2);
        // Called last, after every field and listener is assigned, so the first executeBindings
        // pass has all views available and bit 30 attaches the click listeners.
        invalidateAll();
    }

    /**
     * Forces a full rebind of this layout and every included child; requestRebind only schedules
     * the work, executeBindings does it later.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits, including the -1L start value, with bit 30 alone; every mask
                // tested in executeBindings contains bit 30 or is set from one that does, so this
                // single bit makes every view update run.
                dirtyFlags = 0x40000000L;
        }
        headerV1Layout.invalidateAll();
        headerV2Layout.invalidateAll();
        spotReservationLayout.invalidateAll();
        userLayout.invalidateAll();
        staffLayout.invalidateAll();
        staffAndAssistantsLayout.invalidateAll();
        locationLayout.invalidateAll();
        descriptionLayout.invalidateAll();
        loadingData.invalidateAll();
        emptyScreen.invalidateAll();
        requestRebind();
    }

    /**
     * True while this binding or any of its ten children still has bits to bind; the children are
     * checked in the same order used in invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag word is read under the same lock the setters and change handlers use, so a
            // bit set on another thread is seen here.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (headerV1Layout.hasPendingBindings()) {
            return true;
        }
        if (headerV2Layout.hasPendingBindings()) {
            return true;
        }
        if (spotReservationLayout.hasPendingBindings()) {
            return true;
        }
        if (userLayout.hasPendingBindings()) {
            return true;
        }
        if (staffLayout.hasPendingBindings()) {
            return true;
        }
        if (staffAndAssistantsLayout.hasPendingBindings()) {
            return true;
        }
        if (locationLayout.hasPendingBindings()) {
            return true;
        }
        if (descriptionLayout.hasPendingBindings()) {
            return true;
        }
        if (loadingData.hasPendingBindings()) {
            return true;
        }
        if (emptyScreen.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Generic setter used by the data binding runtime: id 13 takes a UserViewModel and id 14 a
     * ClassDetailViewModel; the cast fails with ClassCastException if the object has another type.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (13 == variableId) {
            setUserViewModel((UserViewModel) variable);
        }
        else if (14 == variableId) {
            setClassDetailViewModel((ClassDetailViewModel) variable);
        }
        else {
            // Unknown ids are not an error; returning false tells the caller this layout has no
            // variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the user view model and marks bit 28; only the user section reads this value, through
     * the 0x70100000 and 0x50000000 masks.
     */
    @Override
    public void setUserViewModel(@Nullable UserViewModel UserViewModel) {
        this.userViewModel = UserViewModel;
        synchronized(this) {
            dirtyFlags |= 0x10000000L;
        }
        // Notifies observers of property id 13, the same id setVariable maps to this setter.
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 29 is part of nearly every mask in executeBindings, so replacing this view model (or
     * setting it to null) recomputes almost all views and re-registers every LiveData field
     * against the new object.
     */
    @Override
    public void setClassDetailViewModel(@Nullable ClassDetailViewModel ClassDetailViewModel) {
        this.classDetailViewModel = ClassDetailViewModel;
        synchronized(this) {
            dirtyFlags |= 0x20000000L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    /**
     * The owner is forwarded to every included binding so LiveData inside those children is
     * observed with the same lifecycle as this layout.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerV1Layout.setLifecycleOwner(lifecycleOwner);
        headerV2Layout.setLifecycleOwner(lifecycleOwner);
        spotReservationLayout.setLifecycleOwner(lifecycleOwner);
        userLayout.setLifecycleOwner(lifecycleOwner);
        staffLayout.setLifecycleOwner(lifecycleOwner);
        staffAndAssistantsLayout.setLifecycleOwner(lifecycleOwner);
        locationLayout.setLifecycleOwner(lifecycleOwner);
        descriptionLayout.setLifecycleOwner(lifecycleOwner);
        loadingData.setLifecycleOwner(lifecycleOwner);
        emptyScreen.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Routes a change from observed slot localFieldId to its handler; slots 0 to 27 match bits 0
     * to 27 of dirtyFlags, and ids for LiveData and for included bindings are mixed in one
     * numbering.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStaffVisible((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeStaffLayout((ViewClassStaffBinding) object, fieldId);
            case 2 :
                return onChangeLocationVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeDetailsVisible((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeEmptyScreen((EmptyScreenLayoutBinding) object, fieldId);
            case 5 :
                return onChangeTopContentVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeUserLayout((ViewClassUserBinding) object, fieldId);
            case 7 :
                return onChangeUseCustomPrimaryLabel((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeStaffAndAssistantsLayout((ViewClassStaffAndAssistantsBinding) object, fieldId);
            case 9 :
                return onChangeDescriptionLayout((ViewClassDescriptionBinding) object, fieldId);
            case 10 :
                return onChangeDescriptionVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangePrimaryActionLabelRes((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
            case 12 :
                return onChangeLoadingData((LoadingOverlayDataBinding) object, fieldId);
            case 13 :
                return onChangeMessageRes((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
            case 14 :
                return onChangePrimaryActionIconRes((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
            case 15 :
                return onChangeEmptyScreenVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 16 :
                return onChangeHeaderV1Layout((ViewClassHeaderBinding) object, fieldId);
            case 17 :
                return onChangeHeaderV2Layout((ViewClassHeaderV2Binding) object, fieldId);
            case 18 :
                return onChangeLocationLayout((ViewClassLocationBinding) object, fieldId);
            case 19 :
                return onChangeLoadingVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 20 :
                return onChangeUserVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 21 :
                return onChangeSpotReservationVisible((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 22 :
                return onChangePrimaryActionLabel((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 23 :
                return onChangeSpotReservationLayout((ViewClassSpotReservationBinding) object, fieldId);
            case 24 :
                return onChangeContentLoaded((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 25 :
                return onChangeSecondaryActionLabelRes((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
            case 26 :
                return onChangePrimaryActionVisible((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 27 :
                return onChangeSecondaryActionVisible((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
        }
        // An id with no registration ignores the change and leaves the flags untouched.
        return false;
    }
    /**
     * Every handler below follows this shape: only fieldId 0, the whole-object change, sets the
     * slot's bit and returns true to request a rebind; any other property id returns false.
     */
    private boolean onChangeStaffVisible(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> StaffVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bits for included bindings, such as this bit 1, appear in none of the masks in
     * executeBindings, so they affect hasPendingBindings but drive no view update here.
     */
    private boolean onChangeStaffLayout(ViewClassStaffBinding StaffLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 2 is in the 0x60000005 mask, so a location visibility change also recomputes the
     * header-variant flag before deciding which location view to show.
     */
    private boolean onChangeLocationVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LocationVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 3 drives both the title text and header layout visibility together.
     */
    private boolean onChangeDetailsVisible(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> DetailsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEmptyScreen(EmptyScreenLayoutBinding EmptyScreen, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTopContentVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> TopContentVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserLayout(ViewClassUserBinding UserLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 is in primaryLabelDirty, so flipping this flag chooses between the string-resource
     * label and the string label on the next pass.
     */
    private boolean onChangeUseCustomPrimaryLabel(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> UseCustomPrimaryLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStaffAndAssistantsLayout(ViewClassStaffAndAssistantsBinding StaffAndAssistantsLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionLayout(ViewClassDescriptionBinding DescriptionLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionVisible(androidx.lifecycle.LiveData<java.lang.Boolean> DescriptionVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryActionLabelRes(androidx.lifecycle.MediatorLiveData<java.lang.Integer> PrimaryActionLabelRes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoadingData(LoadingOverlayDataBinding LoadingData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMessageRes(androidx.lifecycle.MediatorLiveData<java.lang.Integer> MessageRes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryActionIconRes(androidx.lifecycle.MediatorLiveData<java.lang.Integer> PrimaryActionIconRes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEmptyScreenVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> EmptyScreenVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderV1Layout(ViewClassHeaderBinding HeaderV1Layout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderV2Layout(ViewClassHeaderV2Binding HeaderV2Layout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLocationLayout(ViewClassLocationBinding LocationLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 19 drives only the loading overlay visibility.
     */
    private boolean onChangeLoadingVisible(androidx.lifecycle.LiveData<java.lang.Boolean> LoadingVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserVisible(androidx.lifecycle.LiveData<java.lang.Boolean> UserVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSpotReservationVisible(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> SpotReservationVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryActionLabel(androidx.lifecycle.LiveData<java.lang.String> PrimaryActionLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSpotReservationLayout(ViewClassSpotReservationBinding SpotReservationLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 24 is part of both contentLoadedDirty and contentVisibleDirty, which gate whether the
     * scroll content may show.
     */
    private boolean onChangeContentLoaded(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ContentLoaded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryActionLabelRes(androidx.lifecycle.MediatorLiveData<java.lang.Integer> SecondaryActionLabelRes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 26 is in the 0x6c000000 mask as well as 0x64000000, since the spacer between the buttons
     * depends on the primary button visibility too.
     */
    private boolean onChangePrimaryActionVisible(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> PrimaryActionVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryActionVisible(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> SecondaryActionVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one binding pass: takes the pending bits, recomputes only the values whose masks match,
     * writes them to the views, then runs each child binding. Bits 31 to 46 are added to the local
     * copy during the pass to record which branch of a condition was taken, and later blocks test
     * those bits.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The field is copied and cleared under the lock, so a change that arrives while views are
        // being updated sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Local copies keep the whole pass working on one pair of view models even if a setter
        // replaces a field meanwhile.
        UserViewModel userViewModel = this.userViewModel;
        ClassDetailViewModel classDetailViewModel = this.classDetailViewModel;
        Boolean userVisible;
        // Mask 0x70100000 is bits 20 (userVisible), 28 (userViewModel), 29 (classDetailViewModel)
        // and 30 (full invalidate). Bit 29 is included because the LiveData is read from
        // classDetailViewModel.
        if ((dirtyFlags & 0x70100000L) != 0L) {
            LiveData<Boolean> userVisibleData;
            // The user LiveData is taken from classDetailViewModel, yet it is only read when both
            // view models are present; with either one null, slot 20 is unregistered and
            // userVisible stays null.
            if (userViewModel != null && classDetailViewModel != null) {
                userVisibleData = classDetailViewModel.getShouldShowUser();
            } else {
                userVisibleData = null;
            }
            // Passing null to updateLiveDataRegistration drops any observer previously held on
            // that slot, so swapping view models never leaves the old LiveData observed.
            updateLiveDataRegistration(20, userVisibleData);
            if (userVisibleData != null) {
                userVisible = userVisibleData.getValue();
            } else {
                userVisible = null;
            }
        } else {
            userVisible = null;
        }
        boolean hasPrimaryActionIcon;
        Boolean loadingVisible;
        boolean contentLoaded;
        boolean headerV2Enabled;
        int messageRes;
        ClassHeaderViewModel headerViewModel;
        boolean useCustomPrimaryLabel;
        ClassSpotReservationViewModel spotReservationViewModel;
        Boolean secondaryActionVisibleValue;
        Integer primaryActionIconRes;
        ClassStaffViewModel staffViewModel;
        LiveData<Boolean> emptyScreenVisibleData;
        Boolean topContentVisible;
        boolean secondaryActionVisible;
        ClassUserViewModel classUserViewModel;
        Boolean detailsVisible;
        ClassLocationViewModel locationViewModel;
        boolean detailsHidden;
        Boolean descriptionVisible;
        ClassDescriptionViewModel descriptionViewModel;
        String secondaryActionLabel;
        Boolean spotReservationVisible;
        EmptyScreenViewModel emptyScreenViewModel;
        Boolean emptyScreenVisible;
        LiveData<Boolean> primaryActionVisibleData;
        Boolean primaryActionVisibleValue;
        // This mask holds bit 29, bit 30 and the bit of every LiveData slot read from
        // classDetailViewModel in this block; when none is set, the else branch at the bottom
        // gives every value its default.
        if ((dirtyFlags & 0x6f68ecadL) != 0L) {
            // Child view models are plain getters, not observed, so they are fetched only when the
            // view model variable changes or on a full invalidate; otherwise they stay null and
            // the 0x60000000 block that uses them does not run.
            if ((dirtyFlags & 0x60000000L) != 0L && classDetailViewModel != null) {
                emptyScreenViewModel = classDetailViewModel.getEmptyScreenViewModel();
                spotReservationViewModel = classDetailViewModel.getSpotReservationViewModel();
                headerViewModel = classDetailViewModel.getHeaderViewModel();
                descriptionViewModel = classDetailViewModel.getDescriptionViewModel();
                staffViewModel = classDetailViewModel.getStaffViewModel();
                classUserViewModel = classDetailViewModel.getUserViewModel();
                locationViewModel = classDetailViewModel.getLocationViewModel();
            } else {
                emptyScreenViewModel = null;
                spotReservationViewModel = null;
                headerViewModel = null;
                descriptionViewModel = null;
                staffViewModel = null;
                classUserViewModel = null;
                locationViewModel = null;
            }
            // The header-variant flag is a plain getter read only when staff visibility (bit 0),
            // location visibility (bit 2) or bits 29 and 30 are dirty, because only the staff and
            // location views depend on it.
            if ((dirtyFlags & 0x60000005L) != 0L) {
                if (classDetailViewModel != null) {
                    headerV2Enabled = classDetailViewModel.isHeaderUpdateEnabled();
                } else {
                    headerV2Enabled = false;
                }
                if ((dirtyFlags & 0x60000001L) != 0L) {
                    // Branch bits go into the local copy only. Header V2 on sets bits 34 and 42,
                    // off sets bits 33 and 41; the staff block later tests 0x20400000000 (bits 34
                    // or 41), so it runs after either outcome, but staffLayoutVisible is read only
                    // when bit 41 is set.
                    dirtyFlags |= headerV2Enabled ? 0x40400000000L : 0x20200000000L;
                }
                if ((dirtyFlags & 0x60000004L) != 0L) {
                    if (headerV2Enabled) {
                        // Bit 46 marks the header V2 case; bit 45 (header V1) is the only one that
                        // makes the location LiveData get read and observed further down.
                        dirtyFlags |= 0x400000000000L;
                    } else {
                        dirtyFlags |= 0x200000000000L;
                    }
                }
            } else {
                headerV2Enabled = false;
            }
            if ((dirtyFlags & 0x60000008L) != 0L) {
                LiveData<Boolean> detailsVisibleData;
                if (classDetailViewModel != null) {
                    detailsVisibleData = classDetailViewModel.getDetailsVisible();
                } else {
                    detailsVisibleData = null;
                }
                updateLiveDataRegistration(3, detailsVisibleData);
                if (detailsVisibleData != null) {
                    detailsVisible = detailsVisibleData.getValue();
                } else {
                    detailsVisible = null;
                }
                // safeUnbox turns a null value into false, so while the details value is unset
                // detailsHidden is true and the title text shows.
                detailsHidden = !ViewDataBinding.safeUnbox(detailsVisible);
            } else {
                detailsVisible = null;
                detailsHidden = false;
            }
            if ((dirtyFlags & 0x60000020L) != 0L) {
                LiveData<Boolean> topContentVisibleData;
                if (classDetailViewModel != null) {
                    topContentVisibleData = classDetailViewModel.getTopContentVisible();
                } else {
                    topContentVisibleData = null;
                }
                updateLiveDataRegistration(5, topContentVisibleData);
                if (topContentVisibleData != null) {
                    topContentVisible = topContentVisibleData.getValue();
                } else {
                    topContentVisible = null;
                }
            } else {
                topContentVisible = null;
            }
            // Bits 7, 11 and 22 all affect the primary button text, so a change to the flag, the
            // resource label or the string label recomputes it.
            long primaryLabelDirty = dirtyFlags & 0x60400880L;
            if (primaryLabelDirty != 0L) {
                LiveData<Boolean> useCustomPrimaryLabelData;
                if (classDetailViewModel != null) {
                    useCustomPrimaryLabelData = classDetailViewModel.getFitmetrixEnabled();
                } else {
                    useCustomPrimaryLabelData = null;
                }
                // Slot 7 is observed even when the label LiveData ends up unused, so a later flip
                // of the flag triggers a new pass.
                updateLiveDataRegistration(7, useCustomPrimaryLabelData);
                // A missing LiveData or null value counts as false, which selects the
                // resource-based label.
                useCustomPrimaryLabel = ViewDataBinding.safeUnbox(useCustomPrimaryLabelData != null ? useCustomPrimaryLabelData.getValue() : null);
                // True selects bit 38 and reads the string label from slot 22; false selects bit
                // 37 and reads the label resource from slot 11; only the chosen one is registered
                // in this pass.
                if (primaryLabelDirty != 0L) {
                    if (useCustomPrimaryLabel) {
                        dirtyFlags |= 0x4000000000L;
                    } else {
                        dirtyFlags |= 0x2000000000L;
                    }
                }
            } else {
                useCustomPrimaryLabel = false;
            }
            if ((dirtyFlags & 0x60000400L) != 0L) {
                LiveData<Boolean> descriptionVisibleData;
                if (classDetailViewModel != null) {
                    descriptionVisibleData = classDetailViewModel.getDescriptionVisible();
                } else {
                    descriptionVisibleData = null;
                }
                updateLiveDataRegistration(10, descriptionVisibleData);
                if (descriptionVisibleData != null) {
                    descriptionVisible = descriptionVisibleData.getValue();
                } else {
                    descriptionVisible = null;
                }
            } else {
                descriptionVisible = null;
            }
            if ((dirtyFlags & 0x60002000L) != 0L) {
                LiveData<Integer> messageResData;
                if (classDetailViewModel != null) {
                    messageResData = classDetailViewModel.getMessageRes();
                } else {
                    messageResData = null;
                }
                updateLiveDataRegistration(13, messageResData);
                // A missing or null message becomes 0, which the title update below turns into
                // null text.
                messageRes = ViewDataBinding.safeUnbox(messageResData != null ? messageResData.getValue() : null);
            } else {
                messageRes = 0;
            }
            long primaryIconDirty = dirtyFlags & 0x60004000L;
            if (primaryIconDirty != 0L) {
                LiveData<Integer> primaryActionIconResData;
                if (classDetailViewModel != null) {
                    primaryActionIconResData = classDetailViewModel.getPrimaryActionIconRes();
                } else {
                    primaryActionIconResData = null;
                }
                // The icon LiveData is observed on slot 14 whether or not it currently holds a
                // value.
                updateLiveDataRegistration(14, primaryActionIconResData);
                if (primaryActionIconResData != null) {
                    primaryActionIconRes = primaryActionIconResData.getValue();
                } else {
                    primaryActionIconRes = null;
                }
                // The test is on nullity only: a value of 0 still counts as an icon and is passed
                // to getDrawable later.
                hasPrimaryActionIcon = primaryActionIconRes != null;
                if (primaryIconDirty != 0L) {
                    // Bit 44 marks a present icon and is the only case in which the drawable is
                    // loaded below; bit 43 leaves it null.
                    if (hasPrimaryActionIcon) {
                        dirtyFlags |= 0x100000000000L;
                    } else {
                        dirtyFlags |= 0x80000000000L;
                    }
                }
            } else {
                primaryActionIconRes = null;
                hasPrimaryActionIcon = false;
            }
            if ((dirtyFlags & 0x60008000L) != 0L) {
                if (classDetailViewModel != null) {
                    emptyScreenVisibleData = classDetailViewModel.getEmptyScreenVisible();
                } else {
                    emptyScreenVisibleData = null;
                }
                // The LiveData object is kept in emptyScreenVisibleData because the content
                // visibility block below may fall back to it when the view model is null.
                updateLiveDataRegistration(15, emptyScreenVisibleData);
                if (emptyScreenVisibleData != null) {
                    emptyScreenVisible = emptyScreenVisibleData.getValue();
                } else {
                    emptyScreenVisible = null;
                }
            } else {
                emptyScreenVisible = null;
                emptyScreenVisibleData = null;
            }
            if ((dirtyFlags & 0x60080000L) != 0L) {
                LiveData<Boolean> loadingVisibleData;
                if (classDetailViewModel != null) {
                    loadingVisibleData = classDetailViewModel.isLoading();
                } else {
                    loadingVisibleData = null;
                }
                // Slot 19 follows the loading LiveData; its value goes to the loading overlay
                // unchanged.
                updateLiveDataRegistration(19, loadingVisibleData);
                if (loadingVisibleData != null) {
                    loadingVisible = loadingVisibleData.getValue();
                } else {
                    loadingVisible = null;
                }
            } else {
                loadingVisible = null;
            }
            if ((dirtyFlags & 0x60200000L) != 0L) {
                LiveData<Boolean> spotReservationVisibleData;
                if (classDetailViewModel != null) {
                    spotReservationVisibleData = classDetailViewModel.getShouldShowSpotReservation();
                } else {
                    spotReservationVisibleData = null;
                }
                updateLiveDataRegistration(21, spotReservationVisibleData);
                if (spotReservationVisibleData != null) {
                    spotReservationVisible = spotReservationVisibleData.getValue();
                } else {
                    spotReservationVisible = null;
                }
            } else {
                spotReservationVisible = null;
            }
            // The mask includes bit 15 (empty screen) as well as bit 24 (loaded), because the
            // scroll content depends on both values.
            long contentLoadedDirty = dirtyFlags & 0x61008000L;
            if (contentLoadedDirty != 0L) {
                LiveData<Boolean> contentLoadedData;
                if (classDetailViewModel != null) {
                    contentLoadedData = classDetailViewModel.getContentLoaded();
                } else {
                    contentLoadedData = null;
                }
                updateLiveDataRegistration(24, contentLoadedData);
                contentLoaded = ViewDataBinding.safeUnbox(contentLoadedData != null ? contentLoadedData.getValue() : null);
                if (contentLoadedDirty != 0L) {
                    // Loaded true sets bit 36, which makes the content block re-read the
                    // empty-screen value; loaded false sets bit 35 and leaves contentVisible
                    // false.
                    dirtyFlags |= contentLoaded ? 0x1000000000L : 0x800000000L;
                }
            } else {
                contentLoaded = false;
            }
            if ((dirtyFlags & 0x62000000L) != 0L) {
                LiveData<Integer> secondaryActionLabelResData;
                if (classDetailViewModel != null) {
                    secondaryActionLabelResData = classDetailViewModel.getSecondaryActionLabelRes();
                } else {
                    secondaryActionLabelResData = null;
                }
                updateLiveDataRegistration(25, secondaryActionLabelResData);
                // Both the LiveData and the resource lookup run on the root view's context, so a
                // non-zero id that does not name a string fails at this call.
                int secondaryActionLabelRes = ViewDataBinding.safeUnbox(secondaryActionLabelResData != null ? secondaryActionLabelResData.getValue() : null);
                // 0 is the view model's "no label" (the action is hidden then).
                secondaryActionLabel = secondaryActionLabelRes == 0 ? null : getRoot().getContext().getString(secondaryActionLabelRes);
            } else {
                secondaryActionLabel = null;
            }
            if ((dirtyFlags & 0x64000000L) != 0L) {
                if (classDetailViewModel != null) {
                    // The LiveData object is kept so the both-buttons check below can reuse it
                    // when classDetailViewModel is null there.
                    primaryActionVisibleData = classDetailViewModel.getPrimaryActionVisible();
                } else {
                    primaryActionVisibleData = null;
                }
                updateLiveDataRegistration(26, primaryActionVisibleData);
                if (primaryActionVisibleData != null) {
                    primaryActionVisibleValue = primaryActionVisibleData.getValue();
                } else {
                    primaryActionVisibleValue = null;
                }
            } else {
                primaryActionVisibleValue = null;
                primaryActionVisibleData = null;
            }
            // Bit 26 is in the mask next to bit 27 because the spacer result computed from this
            // value also needs the primary button visibility.
            long secondaryVisibleDirty = dirtyFlags & 0x6c000000L;
            if (secondaryVisibleDirty != 0L) {
                LiveData<Boolean> secondaryActionVisibleData;
                if (classDetailViewModel != null) {
                    secondaryActionVisibleData = classDetailViewModel.getSecondaryActionVisible();
                } else {
                    secondaryActionVisibleData = null;
                }
                updateLiveDataRegistration(27, secondaryActionVisibleData);
                if (secondaryActionVisibleData != null) {
                    secondaryActionVisibleValue = secondaryActionVisibleData.getValue();
                } else {
                    secondaryActionVisibleValue = null;
                }
                secondaryActionVisible = ViewDataBinding.safeUnbox(secondaryActionVisibleValue);
                if (secondaryVisibleDirty != 0L) {
                    // Visible sets bit 32, the only case in which the primary visibility is
                    // combined in below; hidden sets bit 31 and the spacer stays hidden.
                    dirtyFlags |= secondaryActionVisible ? 0x100000000L : 0x80000000L;
                }
            } else {
                secondaryActionVisibleValue = null;
                secondaryActionVisible = false;
            }
        } else {
            // Defaults when no classDetailViewModel data is dirty: every object is null, every
            // flag false and messageRes 0; the view update blocks below are skipped for these
            // values anyway because their masks do not match.
            classUserViewModel = null;
            primaryActionIconRes = null;
            spotReservationVisible = null;
            staffViewModel = null;
            descriptionVisible = null;
            locationViewModel = null;
            secondaryActionVisible = false;
            descriptionViewModel = null;
            emptyScreenViewModel = null;
            spotReservationViewModel = null;
            headerViewModel = null;
            topContentVisible = null;
            primaryActionVisibleData = null;
            secondaryActionVisibleValue = null;
            useCustomPrimaryLabel = false;
            secondaryActionLabel = null;
            emptyScreenVisibleData = null;
            detailsVisible = null;
            detailsHidden = false;
            messageRes = 0;
            emptyScreenVisible = null;
            hasPrimaryActionIcon = false;
            loadingVisible = null;
            contentLoaded = false;
            headerV2Enabled = false;
            primaryActionVisibleValue = null;
        }
        Drawable primaryActionIconDrawable;
        // Bit 44 is only set when the icon value is non-null, so the unboxing here never sees
        // null; with the bit clear the drawable stays null.
        if ((dirtyFlags & 0x100000000000L) != 0L) {
            int iconRes = ViewDataBinding.safeUnbox(primaryActionIconRes);
            // getDrawable resolves the id on the root view's context; an id of 0 or one naming no
            // drawable fails at this call.
            primaryActionIconDrawable = getRoot().getContext().getDrawable(iconRes);
        } else {
            primaryActionIconDrawable = null;
        }
        Boolean staffVisible;
        boolean staffLayoutVisible;
        // Bits 34 and 41 come from the header flag above, so the staff LiveData is registered on
        // slot 0 whether header V2 is on or off.
        if ((dirtyFlags & 0x20400000000L) != 0L) {
            LiveData<Boolean> staffVisibleData;
            if (classDetailViewModel != null) {
                staffVisibleData = classDetailViewModel.getStaffVisible();
            } else {
                staffVisibleData = null;
            }
            updateLiveDataRegistration(0, staffVisibleData);
            if (staffVisibleData != null) {
                staffVisible = staffVisibleData.getValue();
            } else {
                staffVisible = null;
            }
            // Only in the header V1 case (bit 41) does the staff value decide the plain staff
            // layout; with V2 it is left false here.
            staffLayoutVisible = (dirtyFlags & 0x20000000000L) != 0L ? ViewDataBinding.safeUnbox(staffVisible) : false;
        } else {
            staffLayoutVisible = false;
            staffVisible = null;
        }
        boolean locationVisible;
        // Bit 45 is set only for header V1, so with header V2 the location LiveData is neither
        // read nor observed and slot 2 keeps its previous registration.
        if ((dirtyFlags & 0x200000000000L) != 0L) {
            LiveData<Boolean> locationVisibleData;
            if (classDetailViewModel != null) {
                locationVisibleData = classDetailViewModel.getShouldShowLocation();
            } else {
                locationVisibleData = null;
            }
            updateLiveDataRegistration(2, locationVisibleData);
            // A missing value or LiveData counts as hidden.
            locationVisible = ViewDataBinding.safeUnbox(locationVisibleData != null ? locationVisibleData.getValue() : null);
        } else {
            locationVisible = false;
        }
        String primaryActionLabelFromRes;
        // Bit 37 means the resource label was chosen; the resource id 0, like a null value, yields
        // a null label.
        if ((dirtyFlags & 0x2000000000L) != 0L) {
            LiveData<Integer> primaryActionLabelResData;
            if (classDetailViewModel != null) {
                primaryActionLabelResData = classDetailViewModel.getPrimaryActionLabelRes();
            } else {
                primaryActionLabelResData = null;
            }
            updateLiveDataRegistration(11, primaryActionLabelResData);
            int primaryActionLabelRes = ViewDataBinding.safeUnbox(primaryActionLabelResData != null ? primaryActionLabelResData.getValue() : null);
            primaryActionLabelFromRes = primaryActionLabelRes == 0 ? null : getRoot().getContext().getString(primaryActionLabelRes);
        } else {
            primaryActionLabelFromRes = null;
        }
        boolean contentVisible;
        // Reached only when content is loaded (bit 36). Example: loaded true and empty screen null
        // gives safeUnbox(null) false, so contentVisible is true; empty screen true gives false.
        if ((dirtyFlags & 0x1000000000L) != 0L) {
            // With a view model the LiveData is fetched again and re-registered on slot 15;
            // without one, the object kept from the earlier block is reused, which is null in that
            // case.
            LiveData<Boolean> contentEmptyData = classDetailViewModel != null ? classDetailViewModel.getEmptyScreenVisible() : emptyScreenVisibleData;
            updateLiveDataRegistration(15, contentEmptyData);
            if (contentEmptyData != null) {
                // Overwrites the earlier empty-screen value with the current one, so the empty
                // screen view below also gets the latest value.
                emptyScreenVisible = contentEmptyData.getValue();
            }
            contentVisible = !ViewDataBinding.safeUnbox(emptyScreenVisible);
        } else {
            contentVisible = false;
        }
        String primaryActionLabel;
        // Bit 38 means the string label was chosen; slot 22 is observed only in this case.
        if ((dirtyFlags & 0x4000000000L) != 0L) {
            LiveData<String> primaryActionLabelData;
            if (classDetailViewModel != null) {
                primaryActionLabelData = classDetailViewModel.getFitmetrixButtonLabel();
            } else {
                primaryActionLabelData = null;
            }
            updateLiveDataRegistration(22, primaryActionLabelData);
            if (primaryActionLabelData != null) {
                primaryActionLabel = primaryActionLabelData.getValue();
            } else {
                primaryActionLabel = null;
            }
        } else {
            primaryActionLabel = null;
        }
        boolean bothActionsVisible;
        // Bit 32 means the secondary button is visible; only then is the primary visibility read
        // again and used for the spacer decision.
        if ((dirtyFlags & 0x100000000L) != 0L) {
            if (classDetailViewModel != null) {
                // Fetched again only when a view model exists; otherwise the object kept from the
                // earlier block is used, which may be null.
                primaryActionVisibleData = classDetailViewModel.getPrimaryActionVisible();
            }
            updateLiveDataRegistration(26, primaryActionVisibleData);
            if (primaryActionVisibleData != null) {
                primaryActionVisibleValue = primaryActionVisibleData.getValue();
            }
            // Null visibility unboxes to false, so an unset primary button counts as hidden.
            bothActionsVisible = ViewDataBinding.safeUnbox(primaryActionVisibleValue);
        } else {
            bothActionsVisible = false;
        }
        long spacerDirty = dirtyFlags & 0x6c000000L;
        int spacerVisibility;
        if (spacerDirty != 0L) {
            // Both buttons must be visible: a hidden secondary button forces the result to false
            // even if the primary check above was not reached.
            if (!secondaryActionVisible) {
                bothActionsVisible = false;
            }
            if (spacerDirty != 0L) {
                // Bits 39 and 40 record the outcome in the local copy only; no later code in this
                // pass tests them.
                dirtyFlags |= bothActionsVisible ? 0x10000000000L : 0x8000000000L;
            }
            // 8 is View.GONE and 0 is View.VISIBLE. Example: secondary true and primary true give
            // VISIBLE; secondary true and primary null give GONE.
            if (!bothActionsVisible) {
                spacerVisibility = 8;
            } else {
                spacerVisibility = 0;
            }
        } else {
            // Unused default; the spacer is only updated under the same mask as spacerDirty.
            spacerVisibility = 0;
        }
        // Staff visibility and the header flag are both covered by bits 0, 29 and 30, which is why
        // this mask is the same one that gated the header flag for staff.
        long staffDirty = dirtyFlags & 0x60000001L;
        Boolean staffAndAssistantsVisible;
        if (staffDirty != 0L) {
            // Header V2 moves staff into the staff-and-assistants layout: that layout gets the
            // staff value and the plain staff layout is forced hidden, so at most one of the two
            // can show.
            staffAndAssistantsVisible = headerV2Enabled ? ViewDataBinding.safeUnbox(staffVisible) : false;
            if (headerV2Enabled) {
                staffLayoutVisible = false;
            }
        } else {
            // Unused default; both staff views are updated only when staffDirty is non-zero.
            staffAndAssistantsVisible = null;
            staffLayoutVisible = false;
        }
        long contentVisibleDirty = dirtyFlags & 0x61008000L;
        // The scroll content needs loaded true as well as no empty screen; a false or null loaded
        // value hides it whatever the empty-screen value is.
        if (contentVisibleDirty == 0L || !contentLoaded) {
            contentVisible = false;
        }
        long primaryTextDirty = dirtyFlags & 0x60400880L;
        String primaryActionText;
        if (primaryTextDirty != 0L) {
            // Selects between the two labels computed above; only the one matching the flag was
            // filled, the other is null.
            primaryActionText = !useCustomPrimaryLabel ? primaryActionLabelFromRes : primaryActionLabel;
        } else {
            primaryActionText = null;
        }
        long primaryIconDirty = dirtyFlags & 0x60004000L;
        // With no icon the button gets null, which clears any earlier icon.
        Drawable primaryActionIcon = primaryIconDirty != 0L ? !hasPrimaryActionIcon ? null : primaryActionIconDrawable : null;
        long locationDirty = dirtyFlags & 0x60000004L;
        // The conditional covers the whole && test: location shows only when its bits are dirty
        // and header V2 is off; with V2 on the location view model goes to headerV2Layout instead.
        boolean locationLayoutVisible = locationDirty != 0L && !headerV2Enabled ? locationVisible : false;
        // Same bits as spacerDirty; the spacer sits between the buttons and shows only when both
        // are visible.
        if ((dirtyFlags & 0x6c000000L) != 0L) {
            this.actionSpacer.setVisibility(spacerVisibility);
        }
        if ((dirtyFlags & 0x60000020L) != 0L) {
            VisibilityAdapters.showIf(this.topComposeView, topContentVisible);
        }
        if ((dirtyFlags & 0x60000400L) != 0L) {
            VisibilityAdapters.showIf(this.descriptionLayout.getRoot(), descriptionVisible);
        }
        // Runs only on a new classDetailViewModel or full invalidate: child view models are handed
        // to their layouts and the header variant is chosen, one shown and the other hidden from
        // the same flag.
        if ((dirtyFlags & 0x60000000L) != 0L) {
            this.descriptionLayout.setViewModel(descriptionViewModel);
            VisibilityAdapters.hideIf(this.headerV1Layout.getRoot(), headerV2Enabled);
            this.headerV1Layout.setViewModel(headerViewModel);
            this.headerV2Layout.setClassDetailViewModel(classDetailViewModel);
            this.headerV2Layout.setHeaderViewModel(headerViewModel);
            VisibilityAdapters.showIf(this.headerV2Layout.getRoot(), headerV2Enabled);
            this.headerV2Layout.setLocationViewModel(locationViewModel);
            this.locationLayout.setViewModel(locationViewModel);
            this.spotReservationLayout.setViewModel(spotReservationViewModel);
            this.staffLayout.setViewModel(staffViewModel);
            // Both staff layouts share one staff view model; which one shows is decided by the
            // staff visibility block below.
            this.staffAndAssistantsLayout.setViewModel(staffViewModel);
            this.userLayout.setClassUserViewModel(classUserViewModel);
            this.emptyScreen.setViewModel(emptyScreenViewModel);
        }
        // Header V1 with the location value true shows the location layout; any other case hides
        // it.
        if (locationDirty != 0L) {
            VisibilityAdapters.showIf(this.locationLayout.getRoot(), locationLayoutVisible);
        }
        if ((dirtyFlags & 0x60200000L) != 0L) {
            VisibilityAdapters.showIf(this.spotReservationLayout.getRoot(), spotReservationVisible);
        }
        if (staffDirty != 0L) {
            // Both are set in the same step so switching the header variant hides one staff layout
            // while showing the other.
            VisibilityAdapters.showIf(this.staffLayout.getRoot(), staffLayoutVisible);
            VisibilityAdapters.showIf(this.staffAndAssistantsLayout.getRoot(), staffAndAssistantsVisible);
        }
        if ((dirtyFlags & 0x70100000L) != 0L) {
            VisibilityAdapters.showIf(this.userLayout.getRoot(), userVisible);
        }
        // Bits 28 and 30 only: the user view model reaches the user layout when it is set or on
        // full invalidate, independent of classDetailViewModel.
        if ((dirtyFlags & 0x50000000L) != 0L) {
            this.userLayout.setUserViewModel(userViewModel);
        }
        if ((dirtyFlags & 0x60008000L) != 0L) {
            VisibilityAdapters.showIf(this.emptyScreen.getRoot(), emptyScreenVisible);
        }
        if ((dirtyFlags & 0x60080000L) != 0L) {
            VisibilityAdapters.showIf(this.loadingData.getRoot(), loadingVisible);
        }
        if ((dirtyFlags & 0x60002000L) != 0L) {
            // 0 is the view model's "no message".
            this.titleText.setText(messageRes == 0 ? null : getRoot().getContext().getString(messageRes));
        }
        if ((dirtyFlags & 0x60000008L) != 0L) {
            // The two views use opposite tests of one value, so title text and header layout swap
            // when details become visible.
            VisibilityAdapters.showIf(this.titleText, detailsHidden);
            VisibilityAdapters.showIf(this.headerLayout, detailsVisible);
        }
        // Listeners are attached only on a full invalidate; they never change afterwards because
        // each ClickCallback reads the current view model when clicked.
        if ((dirtyFlags & 0x40000000L) != 0L) {
            this.primaryActionButton.setOnClickListener(secondClickListener);
            this.secondaryActionButton.setOnClickListener(firstClickListener);
        }
        if (primaryTextDirty != 0L) {
            // Null text is passed when neither label source produced a value.
            this.primaryActionButton.setText(primaryActionText);
        }
        if (primaryIconDirty != 0L) {
            this.primaryActionButton.setIcon(primaryActionIcon);
        }
        if ((dirtyFlags & 0x64000000L) != 0L) {
            VisibilityAdapters.showIf(this.primaryActionButton, primaryActionVisibleValue);
        }
        // Scroll content visibility is written whenever loaded or empty-screen state changes,
        // using the combined test computed above.
        if (contentVisibleDirty != 0L) {
            VisibilityAdapters.showIf(this.contentScroll, contentVisible);
        }
        if ((dirtyFlags & 0x62000000L) != 0L) {
            this.secondaryActionButton.setText(secondaryActionLabel);
        }
        // Only bits 27, 29 and 30: the secondary button's own visibility does not depend on the
        // primary button, unlike the spacer.
        if ((dirtyFlags & 0x68000000L) != 0L) {
            VisibilityAdapters.showIf(this.secondaryActionButton, secondaryActionVisibleValue);
        }
        // Children run after this layout has handed them their new view models and visibility, so
        // they bind those values in the same pass.
        executeBindingsOn(headerV1Layout);
        executeBindingsOn(headerV2Layout);
        executeBindingsOn(spotReservationLayout);
        executeBindingsOn(userLayout);
        executeBindingsOn(staffLayout);
        executeBindingsOn(staffAndAssistantsLayout);
        executeBindingsOn(locationLayout);
        executeBindingsOn(descriptionLayout);
        executeBindingsOn(loadingData);
        executeBindingsOn(emptyScreen);
    }

    // source 1 is the secondary action button, source 2 the primary one
    @Override
    public final void onCallbackClick(int sourceId, View callbackArg) {
        // A missing view model makes the click do nothing; ids other than 1 and 2 are ignored too.
        if (sourceId != 1) {
            if (sourceId == 2) {
                // The field is read once into a local so the null check and the call use the same
                // object.
                ClassDetailViewModel viewModel = classDetailViewModel;
                if (viewModel != null) {
                    viewModel.onPrimaryActionClick();
                }
            }
        } else {
            ClassDetailViewModel viewModel = classDetailViewModel;
            if (viewModel != null) {
                viewModel.onSecondaryActionClick();
            }
        }
    }
}
