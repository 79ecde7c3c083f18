/*
 * Shows the signed-in user's picture and name above a fixed menu list, and turns each menu tap
 * into navigation through the host activity's HomeScreenTabListener. The MoreViewModel is attached
 * as observer in onStart and detached in onStop, and fetchUserInfo runs right after attaching so
 * that the setUserInfo callback has a receiver. Logout is a chain: confirm in a dialog, then
 * viewModel.logout(), then onLogoutSSucess clears the session, opens the welcome screen and closes
 * this activity.
 */
package com.dranorex.fitness.ui.home.more

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import com.dranorex.fitness.ui.home.HomeScreenTabListener
import com.dranorex.fitness.ui.home.more.menu.MenuAdapter
import com.dranorex.fitness.ui.home.more.menu.MenuItem

import kotlinx.android.synthetic.main.fragment_more.*

import java.util.ArrayList

class MoreFragment : BaseFragment<MoreViewModel>(), View.OnClickListener,
    MenuAdapter.MenuClickCallback,
    MoreViewModelObserver {
    /**
     * Set in attachComponent. Every navigation call goes through it with ?., so before that point
     * navigation does nothing.
     */
    private var mHomeActivityCallbackDispatcher: HomeScreenTabListener? = null

    //logout dialog
    private var logoutDialog: Dialog? = null
    /**
     * Null until setMenu runs, and while it is null getMenuItems returns null and
     * notifyMenuItemUpdated does nothing.
     */
    private var menuAdapter: MenuAdapter? = null

    override fun getLayout(): Int = R.layout.fragment_more

    override fun attachComponent() {
        super.attachComponent()
        // Scoped to this fragment, so the provider hands back the same MoreViewModel for as long
        // as the fragment's ViewModelStore lives.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(MoreViewModel::class.java)
        // An unchecked cast, so a host activity that does not implement HomeScreenTabListener
        // throws ClassCastException here.
        mHomeActivityCallbackDispatcher = lifecycleActivity as HomeScreenTabListener
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setMenu()
        tvViewProfileMore.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()

        // Attaching comes before fetchUserInfo so that the user data can be delivered through
        // setUserInfo.
        viewModel?.attachObserver(this)
        viewModel?.fetchUserInfo()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the attach in onStart, so each start/stop cycle attaches and detaches once.
        viewModel?.detachObserver()

    }
    private fun setMenu() {
        // The insertion order is the display order, which gives ten rows starting with account
        // details and ending with logout.
        val list = arrayListOf<MenuItem>()
        list.apply {
            add(MenuItem(MENU_ACCOUNT, R.drawable.ic_account_details, R.string.text_account_details))

            add(MenuItem(MENU_STUDIOS, R.drawable.ic_studio_icon, R.string.text_studios))

            add(MenuItem(MENU_BL_SENSORS, R.drawable.ic_heart_rate_sensor, R.string.text_heart_rate_sensors))
            add(MenuItem(MENU_ANDROID_WEAR, R.drawable.ic_android_wear, R.string.text_wear_os))
            add(MenuItem(MENU_TIZEN_WEAR, R.drawable.ic_tizen_more, R.string.text_tizen_wear_os))
            add(MenuItem(MENU_FITBIT_WEAR, R.drawable.ic_fitbit_icon_more, R.string.text_fitbit))
            add(MenuItem(MENU_GARMIN_WEAR, R.drawable.ic_garmin_small, R.string.text_garmin))

            add(MenuItem(MENU_PRIVACY_SETTINGS, R.drawable.ic_privacy_settings, R.string.text_privacy_setting))
            add(MenuItem(MENU_PRIVACY_POLICY, R.drawable.ic_privacy_policy, R.string.text_privacy_policy))
            add(MenuItem(MENU_LOG_OUT, R.drawable.ic_logout, R.string.text_logout))

        }
        // Declares that item changes do not change the RecyclerView's own size.
        rvMenu.setHasFixedSize(true)
        rvMenu.layoutManager = LinearLayoutManager(requireContext())
        menuAdapter = MenuAdapter(list, this)
        rvMenu.adapter = menuAdapter
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.tvViewProfileMore -> {
                openNavigationController(R.id.accountDetailsFragment)
            }
        }
    }

    override fun onMenuClick(menuItem: MenuItem) {
        // menuType strings are compared by equality with the companion constants, and a type that
        // matches no branch is ignored.
        when (menuItem.menuType) {
            MENU_ACCOUNT -> {
                openNavigationController(R.id.accountDetailsFragment)
            }

            MENU_STUDIOS -> {
                openStudioListingScreen()
            }

            MENU_PRIVACY_SETTINGS -> {
                openNavigationController(R.id.privacySettingsFragment)
            }

            MENU_LOG_OUT -> {
                showLogoutDialog()
            }

            MENU_BL_SENSORS -> {
                openDeviceListingScreen(DeviceType.BLUETOOTH_SENSOR)
            }

            MENU_ANDROID_WEAR -> {
                openDeviceListingScreen(DeviceType.ANDROID_WEAR)
            }

            MENU_TIZEN_WEAR -> {
                openDeviceListingScreen(DeviceType.SAMSUNG)
            }

            MENU_PRIVACY_POLICY -> {
                showLinkFragmentScreen("privacy_policy")
            }

            MENU_FITBIT_WEAR -> {
                openDeviceListingScreen(DeviceType.FITBIT)
            }

            MENU_GARMIN_WEAR -> {
                openDeviceListingScreen(DeviceType.GARMIN)
            }

            MENU_AUDIO_SETTINGS -> {
                showToast(getString(R.string.text_coming_soon))
            }

            MENU_TERMS_AND_CONDITIONS -> {
                showLinkFragmentScreen("terms_and_condition")
            }
        }
    }

    private fun openStudioListingScreen() {
        mHomeActivityCallbackDispatcher?.openStudioListingScreen()
    }

    /**
     * The Int goes into the bundle under "deviceType" for connectedDeviceFragment. For example,
     * MENU_GARMIN_WEAR passes DeviceType.GARMIN.
     */
    private fun openDeviceListingScreen(deviceType: Int) {
        openNavigationController(R.id.connectedDeviceFragment,
            bundleOf("deviceType" to deviceType))
    }

    private fun showLogoutDialog() {
        // Dismisses a dialog that is still showing so two confirmation dialogs never stack.
        if (logoutDialog != null && logoutDialog!!.isShowing) {
            logoutDialog?.dismiss()
        }
        logoutDialog = TwoButtonDialog.TwoButtonDialogBuilder(requireContext())
            .setMessage(R.string.text_logout_confirmation_message)
            .setPositiveListener(R.string.text_logout, object : TwoButtonDialog.TwoButtonDialogListener {
                // Logout starts only from the positive button. The negative button has no listener
                // from this fragment.
                override fun onClick() {
                    viewModel?.logout()
                }
            })
            .setNegativeListener(R.string.text_cancel, null)
            .setCancelable(true)
            .show()
    }

    /**
     * bundle defaults to null for screens that need no arguments.
     */
    private fun openNavigationController(screenToOpen: Int,
                                         bundle: Bundle? = null) {
        mHomeActivityCallbackDispatcher?.openControllerActivity(screenToOpen,
            bundle)
    }
    override fun onLogoutSSucess() {
        // The session is cleared before the welcome screen opens and the activity closes.
        viewModel?.clearUserSession()
        openNavigationController(R.id.welcomeFragment)
        closeActivity()
    }

    override fun setUserInfo(userData: UserData) {
        ivProfilePicMore.loadProfilePic(userData.profile_pic_thumb)
        // The display name is first name, a single space, then last name.
        tvUserNameMore.text = "${userData.first_name} ${userData.last_name}"
    }

    /**
     * Exposes the adapter's mMenuList, so a caller can change an item and then call
     * notifyMenuItemUpdated with its position to redraw that row.
     */
    override fun getMenuItems(): ArrayList<MenuItem>? {
        return menuAdapter?.mMenuList
    }

    override fun notifyMenuItemUpdated(position: Int) {
        menuAdapter?.notifyItemChanged(position)
    }

    companion object {

        const val TAG = "MoreFragment"

        /**
         * Unlike the other menu keys this one is public, so code outside this class can refer to
         * it.
         */
        const val MENU_STUDIOS = "menu_studios"
        private const val MENU_ACCOUNT = "menu_account"
        private const val MENU_PRIVACY_SETTINGS = "menu_privacy_settings"
        private const val MENU_LOG_OUT = "menu_log_out"
        private const val MENU_BL_SENSORS = "menu_bl_sensors"
        private const val MENU_ANDROID_WEAR = "menu_android_wear"
        private const val MENU_TIZEN_WEAR = "menu_tizen_wear"
        private const val MENU_AUDIO_SETTINGS = "menu_audio_settings"
        private const val MENU_PRIVACY_POLICY = "menu_privacy_policy"
        private const val MENU_TERMS_AND_CONDITIONS = "menu_terms_and_conditions"
        private const val MENU_FITBIT_WEAR = "menu_fitbit_wear"

        private const val MENU_GARMIN_WEAR = "menu_garmin_wear"

        @JvmStatic
        fun newInstance(): MoreFragment {
            return MoreFragment()
        }
    }
}
