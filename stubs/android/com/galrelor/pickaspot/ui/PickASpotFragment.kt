/*
 * Stand-in for the company's pick-a-spot module, which is not available here: the pick-a-spot
 * screen. It lists the class's spots from the pick-a-spot service, holds the one tapped (when
 * asked to reserve) and hands the result back under "reservation_result_request_key".
 */
package com.galrelor.pickaspot.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.galrelor.pickaspot.domain.ReservationResult
import com.galrelor.pickaspot.domain.SpotId
import com.galrelor.pickaspot.domain.SpotNotAvailableException
import com.galrelor.pickaspot.domain.usecase.PickASpotApi
import com.galrelor.pickaspot.domain.usecase.ReservationUseCase
import com.galrelor.pickaspot.ui.param.ClassConfigurationAndroid
import kotlinx.coroutines.launch
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PickASpotFragment : Fragment() {

    private val configuration get() = requireArguments().getSerializable("class_configuration") as ClassConfigurationAndroid

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.title = requireArguments().getString("toolbar_title")
        viewLifecycleOwner.lifecycleScope.launch {
            val spots = PickASpotApi.call("GET", "/classes/${configuration.classInstanceId}/spots")["spots"]!!.jsonArray
            val free = spots.map { it.jsonObject }.filter { it["available"]!!.jsonPrimitive.boolean }
            if (free.isEmpty()) return@launch finish(ReservationResult.Full)
            spots.map { it.jsonObject }.forEach { spot ->
                val id = spot["id"]!!.jsonPrimitive.content
                (view as LinearLayout).addView(Button(requireContext()).apply {
                    text = spot["name"]!!.jsonPrimitive.content
                    tag = id
                    isEnabled = spot["available"]!!.jsonPrimitive.boolean
                    setOnClickListener { pick(id) }
                })
            }
        }
    }

    /** Holds [spotId] when the screen is asked to reserve; else hands it back to be held on booking. */
    fun pick(spotId: String) {
        lifecycleScope.launch {
            if (!requireArguments().getBoolean("reserve_spot")) {
                return@launch finish(ReservationResult.Unreserved(spotId.toInt(), null, spotId))
            }
            try {
                finish(ReservationUseCase().reserve(configuration.toDomain(), SpotId(spotId)))
            } catch (e: SpotNotAvailableException) {
                Toast.makeText(requireContext(), "spot_not_available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun finish(result: ReservationResult) {
        setFragmentResult(REQUEST_KEY, toBundle(result))
        parentFragmentManager.popBackStack()
    }

    companion object {
        const val REQUEST_KEY = "reservation_result_request_key"

        private fun toBundle(result: ReservationResult): Bundle = when (result) {
            is ReservationResult.Reserved -> bundleOf(
                "type" to "reserved", "reservation_id" to result.reservationId, "spot_id" to result.spotId,
                "spot_icon_url" to result.spotIconUrl, "group_name" to result.groupName,
            )
            is ReservationResult.Unreserved -> bundleOf(
                "type" to "unreserved", "spot_id" to result.spotId, "spot_icon_url" to result.spotIconUrl, "group_name" to result.groupName,
            )
            ReservationResult.Full -> bundleOf("type" to "full")
        }

        fun getReservationResult(bundle: Bundle): ReservationResult = when (bundle.getString("type")) {
            "reserved" -> ReservationResult.Reserved(
                bundle.getString("reservation_id")!!, bundle.getInt("spot_id"), bundle.getString("spot_icon_url"), bundle.getString("group_name"),
            )
            "unreserved" -> ReservationResult.Unreserved(bundle.getInt("spot_id"), bundle.getString("spot_icon_url"), bundle.getString("group_name"))
            else -> ReservationResult.Full
        }
    }
}
