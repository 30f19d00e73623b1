/*
 * Binds one staff row by setting the data-binding model and rendering a 32 dp Avatar built from
 * the model's name inside a Compose view.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.AvatarType
import com.weldaza.fma.core.compose.theme.AppTheme
import app.classdetail.databinding.ClassStaffAssistantsBinding

internal class ClassStaffViewHolder(private val binding: ClassStaffAssistantsBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(model: ClassDateTime) {
        binding.model = model
        binding.composeView.setContent {
            AppTheme {
                Avatar(
                    params = AvatarType.AvatarParams(
                        text = model.name,
                        size = 32.dp
                    )
                )
            }
        }
        // Applies pending binding changes now, so a recycled row shows the new model at once
        // rather than on a later frame.
        binding.executePendingBindings()
    }
}
