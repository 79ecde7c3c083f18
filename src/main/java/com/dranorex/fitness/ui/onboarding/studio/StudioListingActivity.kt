/*
 * Shows the user's studios in two lists, approved and pending, and lets them add a studio, cancel
 * or repeat a link request, or pick a gym location. The activity registers itself as the view
 * model's observer in onStart, then asks it to fetch studios, and unregisters in onStop. The view
 * model answers through the observer callbacks, which fill the lists, switch empty states and open
 * result dialogs. Item clicks from both adapters come back here and are passed on to the view
 * model.
 */
package com.dranorex.fitness.ui.onboarding.studio

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.RecentStudiosAdapter
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.SingleChoiceItemsDialog
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import kotlinx.android.synthetic.main.activity_studio_listing.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StudioListingActivity : BaseActivity<StudioListingViewModel>(),
  StudioListingViewModelObserver, RecentStudiosAdapter.RecentStudioOnItemClickListener {

  private lateinit var liveStudioAdapter: RecentStudiosAdapter
  private lateinit var pendingStudioAdapter: RecentStudiosAdapter
  /**
   * Tracks the one dialog this screen has open; every dialog-opening method calls dismissDialog
   * first, so a new dialog never stacks over an old one.
   */
  private var mDialog: Dialog? = null


  override fun getLayout() = R.layout.activity_studio_listing

  override fun attachComponent() {
    viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(
      StudioListingViewModel::class.java
    )
  }

  override fun setScreenTitle(title: String?) {
    tvTitle.text = getString(R.string.text_studios)
  }

  override fun initView(savedInstanceState: Bundle?) {
    initLiveStudioRecyclerView()
    initPendingStudioRecyclerView()

    ivBack.setOnClickListener {
      onClickBack()
    }

    tvAddStudio.setOnClickListener {
      onClickAddStudio()
    }
  }

  private fun initLiveStudioRecyclerView() {
    liveStudioAdapter = RecentStudiosAdapter(false)
    liveStudioAdapter.setListener(this)
    rvLiveStudio.layoutManager = LinearLayoutManager(this)
    rvLiveStudio.adapter = liveStudioAdapter
  }

  private fun initPendingStudioRecyclerView() {
    pendingStudioAdapter = RecentStudiosAdapter(true)
    pendingStudioAdapter.setListener(this)
    rvPendingStudios.layoutManager = LinearLayoutManager(this)
    rvPendingStudios.adapter = pendingStudioAdapter
  }

  /**
   * The observer is attached before the fetch so the fetch's callbacks reach this activity;
   * because the fetch sits in onStart, the lists reload each time the screen returns to the
   * foreground, such as after the add-studio flow.
   */
  override fun onStart() {
    super.onStart()
    viewModel?.attachObserver(this)
    viewModel?.fetchStudios()
  }

  override fun onStop() {
    super.onStop()
    viewModel?.detachObserver()
  }

  private fun onClickAddStudio() {
    // Opens the studio code step inside ControllerActivity with isComingOnboarding set to false.
    ControllerActivity.start(this, R.id.studioCodeFragment, Bundle().apply {
      putBoolean("isComingOnboarding", false)
    })
  }

  override fun onBackPressed() {
    // Waits 200 ms in a lifecycle coroutine, then sets RESULT_OK when the view model flags a home
    // refresh; the result must be set before super.onBackPressed finishes the activity, or the
    // caller that used start() receives no result.
    lifecycleScope.launch {
      delay(200)
      if (viewModel!!.shouldRefreshHomeScreen) {
        setResult(Activity.RESULT_OK, intent)
      }
      super.onBackPressed()
    }
  }

  private fun onClickBack() {
    onBackPressed()
  }

  /**
   * With no approved studios, the list is replaced by the zero-state text; setApprovedStudios
   * reverses both views.
   */
  override fun setApprovedStudiosZeroState() {
    rvLiveStudio.hide()
    tvZeroState.show()
  }

  override fun setApprovedStudios(studios: ArrayList<Studio>) {
    rvLiveStudio.show()
    tvZeroState.hide()
    liveStudioAdapter.setData(studios)
  }

  /**
   * The pending heading is shown and hidden together with its list, so it never appears without
   * entries under it.
   */
  override fun setPendingStudios(studios: ArrayList<Studio>) {
    tvPendingStudioHeading.show()
    rvPendingStudios.show()
    pendingStudioAdapter.setData(studios)
  }

  override fun hidePendingStudios() {
    rvPendingStudios.hide()
    tvPendingStudioHeading.hide()
  }

  /**
   * Asks for confirmation first; only the positive button calls the view model, while the negative
   * button and cancelling just close the dialog.
   */
  override fun onCancelClicked(recentStudio: Studio) {
    dismissDialog()
    mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
      .setMessage(R.string.text_cancel_studio_confirmation)
      .setPositiveListener(R.string.text_confirm, object : TwoButtonDialog.TwoButtonDialogListener {
        override fun onClick() {
          viewModel?.cancelStudioLinkRequest(recentStudio)
        }
      }).setNegativeListener(R.string.text_close, null)
      .setCancelable(true)
      .show()
  }

  override fun onSelectGymLocationClicked(recentStudio: Studio) {
    viewModel?.getLocations(recentStudio)
  }

  override fun onRequestAgainClicked(recentStudio: Studio) {
    dismissDialog()
    mDialog = TwoButtonDialog.TwoButtonDialogBuilder(this)
      .setMessage(R.string.text_request_again_studio_confirmation)
      .setPositiveListener(R.string.text_confirm, object : TwoButtonDialog.TwoButtonDialogListener {
        override fun onClick() {
          viewModel?.sendStudioLinkRequest(recentStudio)
        }
      }).setNegativeListener(R.string.text_close, null)
      .setCancelable(true)
      .show()
  }

  override fun cancelLinkStudioRequestSuccess(studio: Studio) {
    // Hides the loader before showing the message, which puts the studio name into the string
    // resource's format argument.
    hideLoader()
    val successMsg =
      String.format(getString(R.string.text_cancel_gym_request_success), studio.studioName)
    dismissDialog()
    mDialog = SingleButtonDialog.SingleButtonDialogBuilder(this)
      .setMessage(successMsg)
      .setPositiveListener(getString(R.string.text_ok), null)
      .setCancelable(true)
      .show()
  }

  override fun requestAgainLinkStudioSuccess(studio: Studio) {
    dismissDialog()
    mDialog = SingleButtonDialog.SingleButtonDialogBuilder(this)
      .setMessage(R.string.text_gym_request_success)
      .setPositiveListener(getString(R.string.text_ok), null)
      .setCancelable(true)
      .show()
  }

  override fun setScreenTitle(titleResId: Int) {
    tvTitle.text = getString(titleResId)
  }

  override fun showLocationSelectDialog(
    mLocationList: ArrayList<Location>,
    mLocationNameList: Array<String>,
    studio: Studio
  ) {
    dismissDialog()
    // The dialog reports the chosen row as an index into mLocationNameList, and that index is used
    // on mLocationList, so both lists must share the same order; an index with no matching
    // location is caught and only printed.
    mDialog = SingleChoiceItemsDialog().showSingleSelectionDialog(
      this,
      studio.studioName,
      studio.location_name,
      mLocationNameList,
      object : SingleChoiceItemsDialog.OnSingleChoiceItemsCallback {
        override fun onValueSelect(value: Int, text: String) {
          try {
            viewModel?.setGymLocation(studio, mLocationList[value])
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        override fun onCancelClick() {}
      })
  }

  private fun dismissDialog() {
    // Dismisses only a dialog that exists and is still showing.
    if (mDialog != null && mDialog!!.isShowing) {
      mDialog!!.dismiss()
    }
  }

  override fun handleNotification(intent: Intent) {
    // The base class handles the notification first, then the view model gets its turn.
    super.handleNotification(intent)
    viewModel?.handleNotification(intent)
  }

  companion object {
    /**
     * Request code passed to startActivityForResult; the calling activity matches it to read the
     * RESULT_OK set on back press.
     */
    val REQ_CODE = 1998
    fun start(context: Activity) {
      context.startActivityForResult(Intent(context, StudioListingActivity::class.java), REQ_CODE)
    }
  }
}
