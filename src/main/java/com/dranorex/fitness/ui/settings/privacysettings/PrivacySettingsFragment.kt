/*
 * Shows the privacy settings screen: a non-scrolling list of toggle rows and a radio group
 * choosing who may see the user's workout videos. In onStart the fragment registers as the view
 * model's observer and requests user data, and setUserData then fills both the adapter and the
 * radio group. Taps go through onItemClick, which may ask for confirmation in a dialog before
 * asking the view model to change a setting. A row's selected flag is flipped only when the view
 * model reports success, and the observer is detached in onStop.
 */
package com.dranorex.fitness.ui.settings.privacysettings

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.ParticipantVideoVisibility
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.pref.ThemeDataSource
import com.dranorex.fitness.ui.SplashActivity
import com.dranorex.fitness.ui.customview.TwoButtonDialog

class PrivacySettingsFragment : BaseFragment<PrivacySettingViewModel>(),
    PrivacySettingsAdapter.PrivacySettingsOnItemClickListener, PrivacySettingViewModelObserver
{
    // Type keys that onItemClick uses to route a tapped row; getList only ever builds the
    // heart-beat row.
    private val HEART_BEAT_DURING_WORKOUT = "HEART_BEAT_DURING_WORKOUT"
    private val THEME = "theme"

    override fun attachComponent()
    {
        super.attachComponent()
        viewModel =
            ViewModelProvider(this, ViewModelProviderFactory()).get(PrivacySettingViewModel::class.java)
    }

    override fun initView(view : View , savedInstanceState : Bundle?)
    {
        setToolbarVisibility(true)
        initRecyclerView()
    }

    override fun getLayout() = R.layout.fragment_privacy_settings

    override fun onStart()
    {
        super.onStart()
        // The observer is attached first so it is in place when checkAndSetUserData reports back
        // through setUserData.
        viewModel?.attachObserver(this)
        viewModel?.checkAndSetUserData()
    }

    override fun onStop()
    {
        super.onStop()
        viewModel?.detachObserver()
    }

    override fun onDestroyView()
    {
        // Dismissed before the view is destroyed so a confirmation dialog does not outlive it,
        // then cleared to drop the reference.
        mDialog?.dismiss()
        mDialog = null
        super.onDestroyView()
    }

    private lateinit var privacySettingsAdapter : PrivacySettingsAdapter

    private var mDialog : Dialog ?= null

    private fun initRecyclerView()
    {
        privacySettingsAdapter =
            PrivacySettingsAdapter()
        privacySettingsAdapter.setListener(this)

        // Scrolling is disabled in both directions, so the list is laid out as a static block of
        // rows.
        val layout =
            object : LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }

        requireView().findViewById<RecyclerView>(R.id.rvPrivacySettings).layoutManager = layout
        requireView().findViewById<RecyclerView>(R.id.rvPrivacySettings).adapter = privacySettingsAdapter
    }

    private fun getList(userData : UserData) : List<PrivacySettingsModel> {
        val list = ArrayList<PrivacySettingsModel>()

        // A missing value counts as shown.
        val heartRateShow = userData.is_profile_public ?: true

        list.add(
            PrivacySettingsModel(
                HEART_BEAT_DURING_WORKOUT, R.string.text_privacy_settings_heart_beat_show, heartRateShow, true,
                R.string.text_privacy_settings_confirmation_1
            )
        )

        return list
    }

    override fun onItemClick(privacySettingsModel : PrivacySettingsModel)
    {
        if (privacySettingsModel.type == HEART_BEAT_DURING_WORKOUT)
            onItemClickHeartRate(privacySettingsModel)
        else if (privacySettingsModel.type == THEME) {
            // Stores the opposite of the row's current flag; the row's isSelected itself is not
            // changed here.
            ThemeDataSource(requireContext()).saveThemeStatus(!privacySettingsModel.isSelected)
            privacySettingsAdapter.notifyDataSetChanged()

            // Either branch ends in setTheme, which restarts the app.
            if (privacySettingsModel.isSelected) setTheme(AppCompatDelegate.MODE_NIGHT_YES)
            else setTheme(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    private fun onItemClickHeartRate(privacySettingsModel : PrivacySettingsModel)
    {
        // Only a selected row can require confirmation; unselected rows and rows without
        // isConfimationRequired go straight to the view model.
        if (privacySettingsModel.isSelected)
        {
            if (privacySettingsModel.isConfimationRequired)
            {
                // Any dialog already showing is dismissed, so mDialog holds at most one.
                if (mDialog?.isShowing == true)
                {
                    mDialog?.dismiss()
                }
                mDialog =
                    TwoButtonDialog.TwoButtonDialogBuilder(requireContext()).setMessage(privacySettingsModel.confirmationText)
                        .setPositiveListener(R.string.text_yes, object : TwoButtonDialog.TwoButtonDialogListener {
                            override fun onClick() {
                                // Cancel has no listener, so only Yes sends the change.
                                viewModel?.showHideHeartBeatDuringWorkout(privacySettingsModel)
                            }
                        }).setNegativeListener(R.string.text_cancel, null).setCancelable(true).show()
            } else
            {
                viewModel?.showHideHeartBeatDuringWorkout(privacySettingsModel)
            }
        } else
        {
            viewModel?.showHideHeartBeatDuringWorkout(privacySettingsModel)
        }
    }

    private fun setTheme(mode : Int)
    {
        AppCompatDelegate.setDefaultNightMode(mode)
        restartApp()
    }

    private fun restartApp()
    {
        val startActivity = Intent(requireContext(), SplashActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts SplashActivity in a fresh task and clears the current
        // activities, so the new night mode applies to every screen.
        startActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startActivity)
    }

    override fun setUserData(userData : UserData)
    {
        privacySettingsAdapter.setData(getList(userData))
        setWorkoutVideosData(userData)
    }

    private fun setWorkoutVideosData(userData : UserData)
    {
        // The listener is removed before check() so that setting the saved value does not fire
        // setParticipantsVideoOption and send the same choice back to the view model.
        requireView().findViewById<RadioGroup>(R.id.rgWorkoutVideos).setOnCheckedChangeListener(null)

        requireView().findViewById<TextView>(R.id.tvWorkoutVideos).show()
        requireView().findViewById<RadioGroup>(R.id.rgWorkoutVideos).show()
        val participantVideoVisibility =
            ParticipantVideoVisibility.fromString(userData.participant_video_visibility)

        // Each ParticipantVideoVisibility value maps to one radio button, for example FRIENDS_ONLY
        // to rbFriends.
        @IdRes val checkedId = when (participantVideoVisibility) {
            ParticipantVideoVisibility.ALL -> {
                R.id.rbAll
            }
            ParticipantVideoVisibility.FRIENDS_ONLY -> {
                R.id.rbFriends
            }
            ParticipantVideoVisibility.COACH_ONLY -> {
                R.id.rbCoach
            }
            ParticipantVideoVisibility.NONE -> {
                R.id.rbNone
            }
        }

        requireView().findViewById<RadioGroup>(R.id.rgWorkoutVideos).check(checkedId)

        // The listener is re-attached only after the saved value is checked, so only user taps
        // reach the view model.
        requireView().findViewById<RadioGroup>(R.id.rgWorkoutVideos)
            .setOnCheckedChangeListener { _, i -> setParticipantsVideoOption(i) }
    }

    private fun setParticipantsVideoOption(checkedId : Int)
    {
        // Reverses the mapping in setWorkoutVideosData; any other id falls back to ALL.
        val type = when (checkedId) {
            R.id.rbAll -> ParticipantVideoVisibility.ALL
            R.id.rbFriends -> ParticipantVideoVisibility.FRIENDS_ONLY
            R.id.rbCoach -> ParticipantVideoVisibility.COACH_ONLY
            R.id.rbNone -> ParticipantVideoVisibility.NONE
            else -> ParticipantVideoVisibility.ALL
        }

        viewModel?.setParticipantsVideoOption(type)
    }

    override fun showHideHeartBeatDuringWorkoutSuccess(privacySettingsModel : PrivacySettingsModel)
    {
        // The flag is flipped only after success, and the whole list is redrawn because the row's
        // position is not tracked.
        privacySettingsModel.isSelected = !privacySettingsModel.isSelected
        privacySettingsAdapter.notifyDataSetChanged()
    }
}
