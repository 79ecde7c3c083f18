/*
 * Builds each screen's ViewModel by hand, pairing it with a newly created repository that its
 * constructor takes. The ViewModel framework calls create with the requested class. The method
 * walks a fixed chain of isAssignableFrom tests from top to bottom and returns from the first one
 * that matches, so list order decides the result when several tests could match. Every match
 * constructs a fresh repository object, so two ViewModels built here never share a repository
 * instance, even when they use the same repository type. A class that no test matches ends in an
 * IllegalArgumentException.
 */
package com.dranorex.fitness.base.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dranorex.fitness.deeplink.DeeplinkHandlerViewModel
import com.dranorex.fitness.notification.NotificationHandlerViewModel
import com.dranorex.fitness.notification.list.NotificationListViewModel
import com.dranorex.fitness.repository.BaseRepositoryImpl
import com.dranorex.fitness.repository.activities.ActivitiesRepositoryImpl
import com.dranorex.fitness.repository.dashboard.DashboardRepositoryImpl
import com.dranorex.fitness.repository.home.HomeRepositoryImpl
import com.dranorex.fitness.repository.more.MoreRepositoryImpl
import com.dranorex.fitness.repository.notification.NotificationRepositoryImpl
import com.dranorex.fitness.repository.onboarding.companiondevice.CompanionDevicesRepositoryImpl
import com.dranorex.fitness.repository.onboarding.forgotpassword.ForgotPasswordRepositoryImpl
import com.dranorex.fitness.repository.onboarding.login.LoginRepositoryImpl
import com.dranorex.fitness.repository.onboarding.signup.SignUpRepositoryImpl
import com.dranorex.fitness.repository.onboarding.studiocode.StudioCodeRepositoryImpl
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepositoryImpl
import com.dranorex.fitness.repository.splash.SplashRepositoryImpl
import com.dranorex.fitness.repository.welcome.WelcomeRepositoryImpl
import com.dranorex.fitness.ui.ControllerViewModel
import com.dranorex.fitness.ui.SplashViewModel
import com.dranorex.fitness.ui.activity.ongoing.OngoingActivityViewModel
import com.dranorex.fitness.ui.activity.scheduling.booked.BookedActivityListingViewModel
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailViewModel
import com.dranorex.fitness.ui.activity.scheduling.ongoing.OngoingActivityListingViewModel
import com.dranorex.fitness.ui.activity.scheduling.upcoming.UpcomingActivityListingViewModel
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryViewModel
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomViewModel
import com.dranorex.fitness.ui.home.HomeActivityViewModel
import com.dranorex.fitness.ui.home.activities.ActivitiesFragmentViewModel
import com.dranorex.fitness.ui.home.dashboard.DashboardViewModel
import com.dranorex.fitness.ui.home.more.MoreViewModel
import com.dranorex.fitness.ui.home.onDemand.OnDemandViewModel
import com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsViewModel
import com.dranorex.fitness.ui.home.onDemand.videos.CoachVideosViewModel
import com.dranorex.fitness.ui.onboarding.accountpending.AccountPendingViewModel
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import com.dranorex.fitness.ui.onboarding.devicepairing.pairing.DevicePairingViewModel
import com.dranorex.fitness.ui.onboarding.emailverification.EmailVerificationFragmentViewModel
import com.dranorex.fitness.ui.onboarding.emailverification.changeemail.ChangeEmailActivityViewModel
import com.dranorex.fitness.ui.onboarding.forgotpassword.ForgotPasswordFragmentViewModel
import com.dranorex.fitness.ui.onboarding.forgotpassword.resetpassword.ResetPasswordFragmentViewModel
import com.dranorex.fitness.ui.onboarding.linkfacebook.LinkFacebookFragmentViewModel
import com.dranorex.fitness.ui.onboarding.login.LoginFragmentViewModel
import com.dranorex.fitness.ui.onboarding.login.mt.MtLoginActivityViewModel
import com.dranorex.fitness.ui.onboarding.signup.SignUpFragmentViewModel
import com.dranorex.fitness.ui.onboarding.signup.mt.MtSignUpActivityViewModel
import com.dranorex.fitness.ui.onboarding.studio.StudioListingViewModel
import com.dranorex.fitness.ui.onboarding.studio.addstudio.StudioCodeFragmentViewModel
import com.dranorex.fitness.ui.onboarding.studio.selectlocation.SelectLocationViewModel
import com.dranorex.fitness.ui.onboarding.studio.selectstudio.SelectStudioViewModel
import com.dranorex.fitness.ui.onboarding.userinfo.UserInfoFragmentViewModel
import com.dranorex.fitness.ui.onboarding.welcome.WelcomeViewModel
import com.dranorex.fitness.ui.permission.SystemPermissionActivityViewModel
import com.dranorex.fitness.ui.settings.accountdetails.AccountDetailsFragmentViewModel
import com.dranorex.fitness.ui.settings.accountdetails.changepassword.ChangePasswordFragmentViewModel
import com.dranorex.fitness.ui.settings.privacysettings.PrivacySettingViewModel

/**
 * Factory for ViewModels
 */
class ViewModelProviderFactory
/**
 * Creates a ViewModelProvider.Factory that can instantiate ViewModels.
 */
    : ViewModelProvider.NewInstanceFactory() {
    // Overrides the NewInstanceFactory entry point. The result is cast to T without a check, so a
    // wrong pairing between a test and the object it returns only fails later, where the caller
    // uses the ViewModel.
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        // modelClass.isAssignableFrom(X) is true when X is the requested class or one of its
        // subtypes, so a request for a supertype also matches. For example, asking for
        // ViewModel::class.java passes this first test and yields a BaseViewModel.
        if (modelClass.isAssignableFrom(BaseViewModel::class.java)) {
            // BaseViewModel is open rather than abstract, so it can be built directly here; it
            // receives a BaseRepositoryImpl typed with Any.
            return BaseViewModel(BaseRepositoryImpl<Any>()) as T
        }

        // Each branch below follows the same pattern: test the class, build one new repository,
        // pass it to the constructor, and cast to T.
        if (modelClass.isAssignableFrom(SplashViewModel::class.java)) {
            return SplashViewModel(SplashRepositoryImpl()) as T
        }

        // WelcomeRepositoryImpl and SplashRepositoryImpl are each used by a single ViewModel in
        // this chain.
        if (modelClass.isAssignableFrom(WelcomeViewModel::class.java)) {
            return WelcomeViewModel(WelcomeRepositoryImpl()) as T
        }

        if (modelClass.isAssignableFrom(SignUpFragmentViewModel::class.java)) {
            return SignUpFragmentViewModel(SignUpRepositoryImpl()) as T
        }
        // The forgot, change and reset password ViewModels all take ForgotPasswordRepositoryImpl.
        if (modelClass.isAssignableFrom(ForgotPasswordFragmentViewModel::class.java)) {
            return ForgotPasswordFragmentViewModel(ForgotPasswordRepositoryImpl()) as T
        }

        if (modelClass.isAssignableFrom(UserInfoFragmentViewModel::class.java)) {
            return UserInfoFragmentViewModel(UserInfoRepositoryImpl()) as T
        }

        // EmailVerificationFragmentViewModel is built on UserInfoRepositoryImpl, the same
        // repository type as the user info screen. Each call makes its own instance, so state held
        // inside one of these repositories is not seen by the other.
        if (modelClass.isAssignableFrom(EmailVerificationFragmentViewModel::class.java)) {
            return EmailVerificationFragmentViewModel(UserInfoRepositoryImpl()) as T
        }
        // LoginFragmentViewModel and MtLoginActivityViewModel further down are the two ViewModels
        // built on LoginRepositoryImpl.
        if (modelClass.isAssignableFrom(LoginFragmentViewModel::class.java)) {
            return LoginFragmentViewModel(LoginRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(CompanionDeviceViewModel::class.java)) {
            return CompanionDeviceViewModel(CompanionDevicesRepositoryImpl()) as T
        }

        if (modelClass.isAssignableFrom(CompanionDeviceViewModel::class.java)) {
            return CompanionDeviceViewModel(CompanionDevicesRepositoryImpl()) as T
        }
        // StudioCodeRepositoryImpl serves both this ViewModel and SelectStudioViewModel further
        // down.
        if (modelClass.isAssignableFrom(StudioCodeFragmentViewModel::class.java)) {
            return StudioCodeFragmentViewModel(StudioCodeRepositoryImpl()) as T
        }

        // DashboardRepositoryImpl backs this ViewModel and, further down, StudioListingViewModel.
        if (modelClass.isAssignableFrom(DashboardViewModel::class.java)) {
            return DashboardViewModel(DashboardRepositoryImpl()) as T
        }

        if (modelClass.isAssignableFrom(CompanionDeviceViewModel::class.java)) {
            return CompanionDeviceViewModel(CompanionDevicesRepositoryImpl()) as T
        }

        // The activity, waiting room, summary, on-demand, scheduling and deep link ViewModels
        // below are all built with their own ActivitiesRepositoryImpl.
        if (modelClass.isAssignableFrom(OngoingActivityViewModel::class.java)) {
            return OngoingActivityViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(ActivitiesFragmentViewModel::class.java)) {
            return ActivitiesFragmentViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(WaitingRoomViewModel::class.java)) {
            return WaitingRoomViewModel(ActivitiesRepositoryImpl()) as T
        }
        // Account details is given UserInfoRepositoryImpl, the repository type shared by several
        // profile and onboarding ViewModels in this chain.
        if (modelClass.isAssignableFrom(AccountDetailsFragmentViewModel::class.java)) {
            return AccountDetailsFragmentViewModel(UserInfoRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(ChangePasswordFragmentViewModel::class.java)) {
            return ChangePasswordFragmentViewModel(ForgotPasswordRepositoryImpl()) as T
        }

        if (modelClass.isAssignableFrom(ResetPasswordFragmentViewModel::class.java)) {
            return ResetPasswordFragmentViewModel(ForgotPasswordRepositoryImpl()) as T
        }
        // The system permission ViewModel is paired with CompanionDevicesRepositoryImpl rather
        // than a repository of its own.
        if (modelClass.isAssignableFrom(SystemPermissionActivityViewModel::class.java)) {
            return SystemPermissionActivityViewModel(CompanionDevicesRepositoryImpl()) as T
        }

        if (modelClass.isAssignableFrom(ActivitySummaryViewModel::class.java)) {
            return ActivitySummaryViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(MoreViewModel::class.java)) {
            return MoreViewModel(MoreRepositoryImpl()) as T
        }
        // HomeActivityViewModel is the only ViewModel here built with HomeRepositoryImpl.
        // MoreViewModel just above is the only one using MoreRepositoryImpl.
        if (modelClass.isAssignableFrom(HomeActivityViewModel::class.java)) {
            return HomeActivityViewModel(HomeRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(LinkFacebookFragmentViewModel::class.java)) {
            return LinkFacebookFragmentViewModel(UserInfoRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(PrivacySettingViewModel::class.java)) {
            return PrivacySettingViewModel(UserInfoRepositoryImpl()) as T
        }
        // The three on-demand ViewModels each receive a separate ActivitiesRepositoryImpl, so any
        // data held in one of those repositories is not visible to the others.
        if (modelClass.isAssignableFrom(OnDemandDetailsViewModel::class.java)) {
            return OnDemandDetailsViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(CoachVideosViewModel::class.java)) {
            return CoachVideosViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(OnDemandViewModel::class.java)) {
            return OnDemandViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(SelectStudioViewModel::class.java)) {
            return SelectStudioViewModel(StudioCodeRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(UpcomingActivityListingViewModel::class.java)) {
            return UpcomingActivityListingViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(ClassDetailViewModel::class.java)) {
            return ClassDetailViewModel(ActivitiesRepositoryImpl()) as T
        }
        // DevicePairingViewModel takes ActivitiesRepositoryImpl, not the companion device
        // repository used by CompanionDeviceViewModel; DeeplinkHandlerViewModel below also
        // receives an ActivitiesRepositoryImpl.
        if (modelClass.isAssignableFrom(DevicePairingViewModel::class.java)) {
            return DevicePairingViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(DeeplinkHandlerViewModel::class.java)) {
            return DeeplinkHandlerViewModel(ActivitiesRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(OngoingActivityListingViewModel::class.java)) {
            return OngoingActivityListingViewModel(ActivitiesRepositoryImpl()) as T
        }
        // StudioListingViewModel uses DashboardRepositoryImpl. SelectStudioViewModel above uses
        // StudioCodeRepositoryImpl, and SelectLocationViewModel below uses UserInfoRepositoryImpl.
        if (modelClass.isAssignableFrom(StudioListingViewModel::class.java)) {
            return StudioListingViewModel(DashboardRepositoryImpl()) as T
        }
        // Besides BaseViewModel itself, ControllerViewModel is the only class here constructed
        // with the generic BaseRepositoryImpl<Any>.
        if (modelClass.isAssignableFrom(ControllerViewModel::class.java)) {
            return ControllerViewModel(BaseRepositoryImpl<Any>()) as T
        }
        // MtSignUpActivityViewModel reuses UserInfoRepositoryImpl rather than
        // SignUpRepositoryImpl, which only SignUpFragmentViewModel takes.
        if (modelClass.isAssignableFrom(MtSignUpActivityViewModel::class.java)) {
            return MtSignUpActivityViewModel(UserInfoRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(MtLoginActivityViewModel::class.java)) {
            return MtLoginActivityViewModel(LoginRepositoryImpl()) as T
        }
        // ChangeEmailActivityViewModel joins the group of ViewModels built on
        // UserInfoRepositoryImpl.
        if (modelClass.isAssignableFrom(ChangeEmailActivityViewModel::class.java)) {
            return ChangeEmailActivityViewModel(UserInfoRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(BookedActivityListingViewModel::class.java)) {
            return BookedActivityListingViewModel(ActivitiesRepositoryImpl()) as T
        }
        // Both notification ViewModels get NotificationRepositoryImpl, each as a separate
        // instance.
        if (modelClass.isAssignableFrom(NotificationHandlerViewModel::class.java)) {
            return NotificationHandlerViewModel(NotificationRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(NotificationListViewModel::class.java)) {
            return NotificationListViewModel(NotificationRepositoryImpl()) as T
        }
        if (modelClass.isAssignableFrom(SelectLocationViewModel::class.java)) {
            return SelectLocationViewModel(UserInfoRepositoryImpl()) as T
        }
        // AccountPendingViewModel is the last class tested; any request not matched by this point
        // has no branch.
        if (modelClass.isAssignableFrom(AccountPendingViewModel::class.java)) {
            return AccountPendingViewModel(UserInfoRepositoryImpl()) as T
        }
        // Reached when no test above matched. The message carries the fully qualified name from
        // Class.getName, which identifies the class that was requested.
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
