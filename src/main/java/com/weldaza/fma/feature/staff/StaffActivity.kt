package com.weldaza.fma.feature.staff

import android.os.Bundle
import android.widget.TextView
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A teacher's page, opened from a class's details (staff_id, site_id, region): their name and bio,
 * or the error the staff could not be loaded with.
 */
class StaffActivity : BmaAppCompatActivity() {
    private val viewModel: StaffDetailViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff)

        val name = findViewById<TextView>(R.id.staff_detail_name)!!
        val bio = findViewById<TextView>(R.id.staff_detail_bio)!!
        viewModel.fullName.observe(this) { name.text = it }
        viewModel.bio.observe(this) { bio.text = it }
        viewModel.emptyScreenViewModel.state.observe(this) { error -> error?.let { bio.setText(it.messageRes) } }

        viewModel.loadStaff(intent.getLongExtra("staff_id", 0L), intent.getStringExtra("site_id").orEmpty())
    }
}
