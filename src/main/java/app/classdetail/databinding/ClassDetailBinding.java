/*
 * Declares the class detail screen's binding. It holds typed references to the screen's views and
 * to the bindings of the sections it includes, all set once by the constructor, plus two
 * view-model variables. A subclass supplies the setters and the binding logic, and this class
 * keeps the variables in protected fields that its getters read. Instances come from inflate or
 * bind, both of which go through DataBindingUtil.
 */
package app.classdetail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel;
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel;

/**
 * The binding of res/layout/class_detail.xml, the class detail screen (ClassDetailBindingImpl
 * binds it): its views, the sections it includes and its variables userViewModel (BR id 13) and
 * classDetailViewModel (BR id 14).
 */
public abstract class ClassDetailBinding extends ViewDataBinding {
    /**
     * The ComposeView fields are host views only; nothing in this class sets their content.
     */
    @NonNull public final ComposeView bottomSheetDragHandle;
    @NonNull public final ConstraintLayout contentHolderLayout;
    @NonNull public final TextView footerContent;
    @NonNull public final FrameLayout subtitleText;
    @NonNull public final Space actionSpacer;
    @NonNull public final ComposeView topComposeView;
    /**
     * This is the binding of the included description section, not a view, and that section's
     * views are reached through it.
     */
    @NonNull public final ViewClassDescriptionBinding descriptionLayout;
    @NonNull public final LinearLayout infoContainer;
    @NonNull public final ConstraintLayout rootLayout;
    /**
     * Both header variants are held as separate section bindings: headerV1Layout for
     * view_class_header and headerV2Layout for view_class_header_v2.
     */
    @NonNull public final ViewClassHeaderBinding headerV1Layout;
    /**
     * A ConstraintLayout Barrier is a virtual helper that lines views up against its referenced
     * views and draws nothing itself.
     */
    @NonNull public final Barrier footerBarBackground;
    @NonNull public final ViewClassHeaderV2Binding headerV2Layout;
    @NonNull public final ViewClassLocationBinding locationLayout;
    @NonNull public final ViewClassSpotReservationBinding spotReservationLayout;
    @NonNull public final ViewClassStaffBinding staffLayout;
    @NonNull public final ViewClassStaffAndAssistantsBinding staffAndAssistantsLayout;
    @NonNull public final ViewClassUserBinding userLayout;
    @NonNull public final ComposeView actionPaySheetRoot;
    @NonNull public final ComposeView actionOnlinePay;
    @NonNull public final MaterialDivider dataDivider;
    /**
     * The empty screen and the loading overlay are included sections too, and they are bound like
     * the others.
     */
    @NonNull public final EmptyScreenLayoutBinding emptyScreen;
    @NonNull public final LoadingOverlayDataBinding loadingData;
    @NonNull public final MaterialButton primaryActionButton;
    @NonNull public final ScrollView contentScroll;
    @NonNull public final Button secondaryActionButton;
    @NonNull public final View topBarShadow;

    /**
     * Null until a subclass setter stores a value; getUserViewModel returns it as is.
     */
    @Nullable
    protected UserViewModel userViewModel;
    @Nullable
    protected ClassDetailViewModel classDetailViewModel;

    /**
     * The subclass passes views it has already found under root, and localFieldCount sizes
     * ViewDataBinding's table of observed fields.
     */
    protected ClassDetailBinding(Object bindingComponent, View root, int localFieldCount,
            ComposeView bottomSheetDragHandle, ConstraintLayout contentHolderLayout, TextView footerContent,
            FrameLayout subtitleText, Space actionSpacer, ComposeView topComposeView,
            ViewClassDescriptionBinding descriptionLayout, LinearLayout infoContainer, ConstraintLayout rootLayout,
            ViewClassHeaderBinding headerV1Layout, Barrier footerBarBackground, ViewClassHeaderV2Binding headerV2Layout,
            ViewClassLocationBinding locationLayout, ViewClassSpotReservationBinding spotReservationLayout,
            ViewClassStaffBinding staffLayout, ViewClassStaffAndAssistantsBinding staffAndAssistantsLayout,
            ViewClassUserBinding userLayout, ComposeView actionPaySheetRoot, ComposeView actionOnlinePay,
            MaterialDivider dataDivider, EmptyScreenLayoutBinding emptyScreen, LoadingOverlayDataBinding loadingData,
            MaterialButton primaryActionButton, ScrollView contentScroll, Button secondaryActionButton,
            View topBarShadow) {
        // Java requires super to run first. Each field is then assigned once and, being final,
        // refers to the same view for the binding's whole life.
        super(bindingComponent, root, localFieldCount);
        this.bottomSheetDragHandle = bottomSheetDragHandle;
        this.contentHolderLayout = contentHolderLayout;
        this.footerContent = footerContent;
        this.subtitleText = subtitleText;
        this.actionSpacer = actionSpacer;
        this.topComposeView = topComposeView;
        this.descriptionLayout = descriptionLayout;
        this.infoContainer = infoContainer;
        this.rootLayout = rootLayout;
        this.headerV1Layout = headerV1Layout;
        this.footerBarBackground = footerBarBackground;
        this.headerV2Layout = headerV2Layout;
        this.locationLayout = locationLayout;
        this.spotReservationLayout = spotReservationLayout;
        this.staffLayout = staffLayout;
        this.staffAndAssistantsLayout = staffAndAssistantsLayout;
        this.userLayout = userLayout;
        this.actionPaySheetRoot = actionPaySheetRoot;
        this.actionOnlinePay = actionOnlinePay;
        this.dataDivider = dataDivider;
        this.emptyScreen = emptyScreen;
        this.loadingData = loadingData;
        this.primaryActionButton = primaryActionButton;
        this.contentScroll = contentScroll;
        this.secondaryActionButton = secondaryActionButton;
        this.topBarShadow = topBarShadow;
    }

    /**
     * The setters are abstract while the getters read the protected fields, so a subclass setter
     * must store into those fields for the getters to see the value.
     */
    public abstract void setUserViewModel(@Nullable UserViewModel userViewModel);

    @Nullable
    public UserViewModel getUserViewModel() {
        return userViewModel;
    }

    public abstract void setClassDetailViewModel(@Nullable ClassDetailViewModel classDetailViewModel);

    @Nullable
    public ClassDetailViewModel getClassDetailViewModel() {
        return classDetailViewModel;
    }

    @NonNull
    public static ClassDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the caller adds the root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClassDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil looks up the binding for class_detail through its binder mapper, where
        // ClassDetailBinderMapper answers with ClassDetailBindingImpl. The generic result is cast
        // to this type.
        return DataBindingUtil.inflate(inflater, R.layout.class_detail, root, attachToRoot);
    }

    @NonNull
    public static ClassDetailBinding bind(@NonNull View view) {
        // The layout is found from the view's own tag, so the view must be the root of an inflated
        // class_detail layout.
        return DataBindingUtil.bind(view);
    }
}
