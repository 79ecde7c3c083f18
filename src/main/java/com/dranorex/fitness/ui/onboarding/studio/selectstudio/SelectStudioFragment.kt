/*
 * Onboarding screen where the user picks a studio from a list supplied by SelectStudioViewModel,
 * then continues or skips. The view model is created in attachComponent; each onStart attaches
 * this fragment as its observer and fetches studios, and onStop detaches it, so callbacks arrive
 * only while the screen is started. The view model drives the flow back through the observer
 * methods: results fill the adapter, linkStudio returns the adapter's selection to joinStudioCode,
 * and navigateOntoNextScreen either opens the device-finding screen or closes the activity with an
 * OK result. The isComingFromOnBoarding flag picks between those two paths.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectstudio

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.home.HomeActivity

import kotlinx.android.synthetic.main.fragment_select_studio.*

class SelectStudioFragment : BaseFragment<SelectStudioViewModel>(),
    SelectStudioAdapter.OnItemClickListener,
    SelectStudioViewModelObserver {

    private var adapter: SelectStudioAdapter? = null
    private var mDialog: Dialog? = null
    // Default used until attachComponent reads the fragment arguments.
    private var isComingFromOnBoarding = true

    companion object {
        const val KEY_IS_COMING_FROM_FINDSENSOR = "isComingOnboarding"
    }

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        ).get(SelectStudioViewModel::class.java)
        // A missing arguments bundle and a missing key both give true.
        isComingFromOnBoarding = arguments?.getBoolean(KEY_IS_COMING_FROM_FINDSENSOR, true) ?: true
    }

    override fun getLayout(): Int {
        return R.layout.fragment_select_studio
    }

    override fun onStart() {
        super.onStart()
        viewModel?.attachObserver(this)
        // Runs on every onStart, so coming back to this screen loads the list again.
        viewModel?.fetchStudios()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.detachObserver()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        setScreenTitle(getString(R.string.text_select_studio))
        adapter = SelectStudioAdapter()
        adapter?.setListener(this)
        val layoutManager = LinearLayoutManager(requireContext())
        rvSelectStudio.layoutManager = layoutManager
        rvSelectStudio.adapter = adapter
        // Stays visible until the view model calls hideProgressBar.
        pbSelectStudio.show()
        btnContinue.setOnClickListener { onClickContinue() }
        tvSkip.setOnClickListener { onClickSkip() }
    }

    private fun onClickContinue() {
        viewModel?.onClickContinue()
    }

    private fun onClickSkip() {
        // During onboarding the view model handles skipping; otherwise the activity closes with an
        // OK result and no studio is linked.
        if (isComingFromOnBoarding) {
            viewModel?.skipStudioCode()
        } else {
            setResultOkAndCloseActivity()
        }
    }

    // Called back by the view model after Continue; the studio to join is the row last tapped in
    // the adapter.
    override fun linkStudio() {
        val selectedItem = adapter?.getSelectedItem()
        viewModel?.joinStudioCode(selectedItem)
    }

    override fun hideProgressBar() {
        pbSelectStudio.hide()
    }

    override fun afterFetchStudiosListSuccess() {
        tvErrorMsg.hide()
    }

    override fun showViewOnFetchStudiosListError() {
        showZeroState()
    }

    override fun showEmailMissingError() {
        showToast(getString(R.string.text_email_missing))
    }

    override fun onFilteredResult(resultList: List<Studio>) {
        adapter?.setList(resultList)
    }

    override fun showZeroState() {
        tvErrorMsg.show()
    }

    override fun onItemClick(studio: Studio?) {
        // The full refresh rebinds every row, so only the newly tapped row's radio stays checked.
        btnContinue.isEnabled = true
        adapter?.notifyDataSetChanged()
    }

    override fun showErrorMsg(msg: String) {
        displayError(msg)
    }

    override fun showEmailVerificationPendingMsg() {
        // The dialog is kept in mDialog so navigateOntoNextScreen can close it; pressing OK leads
        // straight there.
        mDialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext())
            .setMessage(getString(R.string.text_email_verification_sent))
            .setPositiveListener(getString(R.string.text_ok),
                object : SingleButtonDialog.SingleButtonDialogListener {
                    override fun onClick() {
                        navigateOntoNextScreen()
                    }
                })
            .setCancelable(true)
            .show()
    }

    override fun navigateOntoNextScreen() {
        // Closes the verification dialog if one is still open before leaving the screen.
        mDialog?.dismiss()
        mDialog?.cancel()
        if (isComingFromOnBoarding) {
            // Sends true under the same key this fragment reads, so the next screen knows it is in
            // the onboarding flow.
            val bundle = bundleOf(KEY_IS_COMING_FROM_FINDSENSOR to true)
            findNavController().navigate(
                R.id.selectStudioFragment_to_findDeviceFragment_with_pop,
                bundle
            )
        } else {
            // When the activity was opened with the deeplink extra, the home screen is started
            // before this activity closes.
            if (lifecycleActivity?.intent?.getBooleanExtra(
                    ControllerActivity.KEY_DEEPLINK,
                    false
                ) == true
            ) {
                HomeActivity.start(requireContext())
            }
            setResultOkAndCloseActivity()
            setResultOkAndCloseActivity()
        }

    }
}
