/*
 * Decides which onboarding screen comes next, given the user's data and a tag naming the screen or
 * activity that just finished. navigateToRespectiveScreens dispatches on that tag. Screens late in
 * the flow jump straight to their next step, while any other tag runs onBoardingNavigation. That
 * method pushes welcome, user info, email verification, studio code and find-device screens in
 * turn and stops at the first step still open. Each path ends in checkLinkFacebookStep, which
 * either starts HomeActivity and finishes the host or shows the account-pending screen. Callers
 * set pairedDevices beforehand so the device steps can open the detail screen for the last paired
 * device.
 */
package com.dranorex.fitness.ui.onboarding

import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.dranorex.fitness.R
import com.dranorex.fitness.constant.AccountStatusForWhiteLabel
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.deeplink.DeeplinkHandlerActivity
import com.dranorex.fitness.ui.SplashActivity
import com.dranorex.fitness.ui.home.HomeActivity
import com.dranorex.fitness.ui.onboarding.accountpending.AccountPendingFragment
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.DeviceDetailFragment
import com.dranorex.fitness.ui.onboarding.devicepairing.finddevice.FindDeviceFragment
import com.dranorex.fitness.ui.onboarding.emailverification.EmailVerificationFragment
import com.dranorex.fitness.ui.onboarding.login.LoginFragment
import com.dranorex.fitness.ui.onboarding.signup.SignUpFragment
import com.dranorex.fitness.ui.onboarding.studio.selectlocation.SelectLocationFragment
import com.dranorex.fitness.ui.onboarding.userinfo.UserInfoFragment

class OnboardingNavigationController(
    private val activity: Activity,
    private val navController: NavController?)
{

    /**
     * list of devices that have been paired.
     */
    var pairedDevices: List<PairedDevice>? = null

    /**
     * popResId matters only for LoginFragment.TAG, where onBoardingNavigation pops that
     * destination inclusively.
     */
    fun navigateToRespectiveScreens(userData: UserData, tag: String, popResId: Int = 0) {

        when {
            tag == UserInfoFragment.TAG || tag == EmailVerificationFragment.TAG -> {

                // Removing email verification from the stack means back never returns to it once
                // it is done.
                if (tag == EmailVerificationFragment.TAG) {
                    navController?.popBackStack(R.id.emailVerificationFragment, true)
                }

                // call is from userInfo, but email is not verified yet
                if (tag == UserInfoFragment.TAG && !userData.isEmailVerified()) {
                    navigate(
                        R.id.emailVerificationFragment,
                        null,
                        getNavOptionsBuilder().build()
                    )
                } else if (userData.isGymsNotLinked()) {
                    // Coming from EmailVerificationFragment skips the email check, so a user with
                    // no linked gyms lands here, and one with linked gyms goes straight to device
                    // pairing.
                    navigate(
                        R.id.studioCodeFragment,
                        null,
                        getNavOptionsBuilder().build()
                    )
                } else {
                    // continue with the device pairing step
                    checkAndNavigateToDevicePairingStep(userData)
                }
            }

            tag == SelectLocationFragment.TAG -> {

                // A chosen location moves straight to pairing.
                checkAndNavigateToDevicePairingStep(userData)

            }

            tag == FindDeviceFragment.TAG || tag == DeviceDetailFragment.TAG -> {

                // After the pairing screens, only the account status check remains.
                checkLinkFacebookStep(userData)
            }
            tag == AccountPendingFragment.TAG -> {

                navigateToHomeScreen()
            }

            else -> {
                // Any other tag, such as splash, deeplink, sign-up or login, runs the full chain
                // using the stored device list.
                onBoardingNavigation(userData, pairedDevices, tag, popResId)
            }
        }
    }

    private fun checkAndNavigateToDevicePairingStep(userData: UserData) {

        // Either the userData flag or a non-empty pairedDevices list counts as paired.
        val isDevicePairedOrSkipped =
            userData.isDevicePairedEarlierOrPairingSkipped() || pairedDevices.isNullOrEmpty().not()
        // navigate to Find Device Fragment
        navigate(
            R.id.findDeviceFragment,
            bundleOf("screenOpenedFrom" to ScreenOpenedFrom.ONBOARDING),
            getNavOptionsBuilder().build()
        )

        // Find-device is always pushed first, so the detail screen sits above it. If neither
        // condition holds, the flow stops on find-device.
        if (isDevicePairedOrSkipped) {
            // device paired, navigate to the device detail screen
            if (pairedDevices.isNullOrEmpty().not()) {
                val bundle = Bundle().apply {
                    // Only the last device in the list is shown; its address may be null.
                    putString("deviceAddress", pairedDevices?.last()?.deviceAddress)
                }
                navigate(
                    R.id.deviceDetailFragment,
                    bundle,
                    getNavOptionsBuilder().build()
                )
            } else {
                // Pairing skipped with no listed device goes straight to the account check.
                checkLinkFacebookStep(userData)
            }
        }
    }

    private fun onBoardingNavigation(
        userData: UserData,
        pairedDevicesList: List<PairedDevice>?,
        onboardingTag: String,
        popResId: Int)
    {
        // Unlike checkAndNavigateToDevicePairingStep, only the userData flag counts here; the list
        // is checked separately below.
        val isDevicePairedOrSkipped = userData.isDevicePairedEarlierOrPairingSkipped()

        // onboarding already completed, continue with the account status check
        if (isOnBoardingComplete(userData, pairedDevicesList)) {

            checkLinkFacebookStep(userData)

        } else {

            // Welcome goes on the stack only for fresh launches, beneath the screens pushed after
            // it.
            if (onboardingTag == SplashActivity.TAG || onboardingTag == DeeplinkHandlerActivity.TAG) {
                //navigate to the Welcome Screen
                navigate(
                    R.id.welcomeFragment,
                    null,
                    getNavOptionsBuilder().build()
                )
            }

            // remove the fragment from the nav stack
            if (onboardingTag == SignUpFragment.TAG) {
                navController?.popBackStack(R.id.signUpFragment, true)
            }

            if (onboardingTag == LoginFragment.TAG) {
                // The login caller chooses which destination to remove, inclusively.
                navController?.popBackStack(popResId, true)
            }

            // When coming from user info, that screen is already showing and is not pushed twice.
            if (onboardingTag != UserInfoFragment.TAG) {
                navigate(
                    R.id.userInfoFragment,
                    null,
                    getNavOptionsBuilder().build()
                )
            }

            // user info is not completed yet, show the userInfo screen
            if (userData.isInfoComplete().not()) {
                // Incomplete info leaves the user on the user info screen with nothing stacked
                // above it.
                return
            }

            if (!userData.isEmailVerified()) {
                navigate(
                    R.id.emailVerificationFragment,
                    null,
                    getNavOptionsBuilder().build()
                )
                // Returning here keeps later steps from stacking on top of email verification.
                return
            }

            if (userData.isGymsNotLinked()) {
                navigate(
                    R.id.studioCodeFragment,
                    null,
                    getNavOptionsBuilder().build()
                )
                // Example: gyms not linked and studio code not skipped stops on the studio code
                // screen; if it was skipped earlier, find-device is pushed on top and the flow
                // continues.
                if (userData.isStudioCodeScreenSkipped().not()) {
                    return
                }
            }

            //navigate to Find Device Fragment
            navigate(
                R.id.findDeviceFragment,
                bundleOf("screenOpenedFrom" to ScreenOpenedFrom.ONBOARDING),
                getNavOptionsBuilder().build()
            )

            // Flag true with two devices opens the detail screen for the second one, then runs the
            // account check. Flag false with devices shows the detail screen and stops there. Flag
            // false with an empty list stays on find-device.
            if (isDevicePairedOrSkipped) {
                if (pairedDevicesList.isNullOrEmpty().not()) {
                    navigate(
                        R.id.deviceDetailFragment,
                        Bundle().apply {
                            putString(
                                "deviceAddress",
                                pairedDevicesList?.last()?.deviceAddress
                            )
                        },
                        getNavOptionsBuilder().build()
                    )
                }
                checkLinkFacebookStep(userData)
            } else {

                if (pairedDevicesList.isNullOrEmpty().not()) {
                    navigate(
                        R.id.deviceDetailFragment,
                        Bundle().apply {
                            putString(
                                "deviceAddress",
                                pairedDevicesList?.last()?.deviceAddress
                            )
                        },
                        getNavOptionsBuilder().build()
                    )
                }
            }
        }

    }

    fun isOnBoardingComplete(userData: UserData?, pairedDevicesList: List<PairedDevice>?): Boolean {
        // Null userData counts as not complete.
        return userData?.isOnBoardingCompleted(pairedDevicesList) ?: false
    }

    private fun checkLinkFacebookStep(userData: UserData) {

        // Only COMPLETED reaches home; every other status shows the account-pending screen.
        if (userData.getAccountStatusForWhiteLabel() == AccountStatusForWhiteLabel.COMPLETED) {
            //all steps completed -> nav to home
            navigateToHomeScreen()

        } else {
            navigate(
                R.id.accountPendingFragment,
                null,
                getNavOptionsBuilder().build()
            )
        }
    }

    private fun navigateToHomeScreen() {
        // Finishing the host keeps back from returning into onboarding.
        HomeActivity.start(activity)
        activity.finish()
    }

    private fun navigate(destinationId: Int, bundle: Bundle?, navOptions: NavOptions) {
        // With a null controller every screen change is skipped without error.
        navController?.navigate(destinationId, bundle, navOptions)
    }

    /**
     * A new builder on each call, so callers can add options before building without affecting
     * other navigations.
     */
    fun getNavOptionsBuilder(): NavOptions.Builder {
        return NavOptions.Builder()
            .setEnterAnim(R.anim.slide_in_right)
            .setExitAnim(R.anim.slide_out_left)
            .setPopEnterAnim(R.anim.slide_in_left)
            .setPopExitAnim(R.anim.slide_out_right)
    }

}
