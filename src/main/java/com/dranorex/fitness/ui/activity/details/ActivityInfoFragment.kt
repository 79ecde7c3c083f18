/*
 * Shows details of the ongoing activity: logo, name, description, coach notes, coach photo and
 * name, and a grid of required equipment. onAttach takes the workout helper from the host
 * activity's service and gets a WaitingRoomViewModel scoped to the activity, so it is shared with
 * other fragments there. initView then reads joinActivityData from the helper's ongoing-activity
 * model and fills the views. Any section with no data is hidden. In the coach notes, the label
 * prefix is restyled through LinkBuilder.
 */
package com.dranorex.fitness.ui.activity.details

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.CustomGridLayoutManager
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.activities.JoinActivityData
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomViewModel
import com.dranorex.fitness.ui.home.onDemand.detail.EquipmentsRequiredAdapter

class ActivityInfoFragment : BaseFragment<WaitingRoomViewModel>() {
    companion object {
        const val TAG = "ActivityInfoFragment"

        fun newInstance(): Fragment {
            return ActivityInfoFragment()
        }
    }

    private lateinit var equipmentsRequiredAdapter: EquipmentsRequiredAdapter
    var joinActivityData: JoinActivityData? = null
    private var workoutHelper: WorkoutHelper? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context must be a BaseActivity. If its service is null, workoutHelper stays null,
        // and every value shown later is null or empty.
        workoutHelper = (context as BaseActivity<*>).service?.workoutHelper
        // view model
        viewModel = ViewModelProvider(requireActivity(), ViewModelProviderFactory())[WaitingRoomViewModel::class.java]
    }

    override fun getLayout() = R.layout.fragment_activity_info

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        // A null helper or model leaves joinActivityData null. The checks below then treat every
        // field as empty, which hides the optional sections.
        joinActivityData = workoutHelper?.getOnGoingActivityModel()?.joinActivityData

        setActivityInfoDataInUI()
        hideKeyboard()
    }

    /**
     * set activity info data in UI
     */
    private fun setActivityInfoDataInUI() {
        requireView().findViewById<ImageView>(R.id.ivGymLogo).loadGymLogo(joinActivityData?.activity_logo_thumb)
        requireView().findViewById<TextView>(R.id.tvGymName).text = joinActivityData?.name

        // isNullOrEmpty is also true when joinActivityData itself is null.
        if (joinActivityData?.description.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layoutAboutActivity).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutAboutActivity).show()
            requireView().findViewById<TextView>(R.id.tvAboutActivity).text = joinActivityData?.description
        }

        if (joinActivityData?.coach_notes.isNullOrEmpty()) requireView().findViewById<LinearLayout>(R.id.layoutCoachNotes).hide()
        else {
            requireView().findViewById<LinearLayout>(R.id.layoutCoachNotes).show()
            // The label is joined straight to the notes with no separator. setCoachNotesText runs
            // after this line because LinkBuilder searches the text already in the view for that
            // label.
            requireView().findViewById<TextView>(R.id.tvCoachNotes).text = "${getString(R.string.text_coach_notes)}${joinActivityData?.coach_notes}"

            setCoachNotesText()
        }

        requireView().findViewById<ImageView>(R.id.ivCoachImage).loadProfilePic(joinActivityData?.profile_pic_thumb)

        // Each name part falls back to an empty string. For example, if last_name is null the
        // string ends in a space, which trim removes. If both parts are null the coach name is
        // empty.
        val coachName = "${joinActivityData?.first_name?.toCamelCase().orEmpty()} ${joinActivityData?.last_name?.toCamelCase().orEmpty()}".trim()
        requireView().findViewById<TextView>(R.id.tvCoachName).text = coachName

        if (joinActivityData?.equipments_required.isNullOrEmpty()) requireView().findViewById<LinearLayout>(R.id.layoutEquipments).hide()
        else {
            equipmentsRequiredAdapter = EquipmentsRequiredAdapter()
            // The non-null assertion holds because this branch only runs when the list is non-null
            // and non-empty.
            equipmentsRequiredAdapter.setData(joinActivityData?.equipments_required!!)
            // The equipment grid has two columns.
            val gridLayoutManager = CustomGridLayoutManager(requireContext(), 2)

            requireView().findViewById<LinearLayout>(R.id.layoutEquipments).show()
            requireView().findViewById<RecyclerView>(R.id.rvEquipments).layoutManager = gridLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rvEquipments).adapter = equipmentsRequiredAdapter
        }
    }

    /**
     * Matches the coach-notes label inside tvCoachNotes and makes it bold and not underlined, in
     * the theme-aware white colour. No click action is set on the link.
     */
    private fun setCoachNotesText() {
        Link(getString(R.string.text_coach_notes)).apply {
            underlined = false
            textColor = resources.getColor(R.color.color_white_with_light_theme_compatibility)
            bold = true
        }.let {
            LinkBuilder.on(requireView().findViewById<TextView>(R.id.tvCoachNotes)).addLink(it).build()
        }
    }
}
