/*
 * Fills the description section from a ClassDescriptionViewModel. The two texts and the notes'
 * visibility each come from a LiveData observed in its own slot, so a change to any one of them
 * rebinds the section.
 */
package app.classdetail.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import adapters.VisibilityAdapters;
import com.weldaza.fma.R;
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDescriptionViewModel;

/** res/layout/view_class_description.xml: the class's description and prerequisite notes. */
public class ViewClassDescriptionBinding extends SectionBinding {
    public final TextView descriptionText;
    public final TextView prerequisiteNotes;
    @Nullable
    private ClassDescriptionViewModel viewModel;

    public ViewClassDescriptionBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 for the description, 1 for the notes and 2 for whether the notes are
        // shown.
        super(bindingComponent, root, 3);
        descriptionText = root.findViewById(R.id.description_text);
        prerequisiteNotes = root.findViewById(R.id.prerequisite_notes);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(@Nullable ClassDescriptionViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void executeBindings() {
        // The field is read once so that all three lookups use the same model. With no model, both
        // texts are cleared and showIf gets null.
        ClassDescriptionViewModel model = viewModel;
        setText(descriptionText, model != null ? observe(0, model.getDescription()) : null);
        setText(prerequisiteNotes, model != null ? observe(1, model.getPrerequisiteNotes()) : null);
        VisibilityAdapters.showIf(prerequisiteNotes, model != null ? observe(2, model.getShowPrerequisiteNotes()) : null);
    }
}
