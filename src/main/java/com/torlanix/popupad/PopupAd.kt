/*
 * Shows one popup ad as a full-screen dialog with a transparent window, filling it with an image
 * sized to the screen and either a close button or a countdown. PopupAdViewModel holds the ad
 * passed in the fragment arguments and drives the UI through LiveData: the fragment observes those
 * streams and only toggles views, sets text and dismisses. The fragment pauses and restarts the
 * countdown with its own pause and resume. Every way out of the dialog goes through dismiss, which
 * reports to the optional dismiss listener; closing and tapping the ad are each tracked with
 * AnalyticsManager.
 */
package com.torlanix.popupad

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.databinding.DialogFragmentMainPageAdBinding
import com.torlanix.module.base.R
import com.torlanix.popupad.PopupAdViewModel.Event.CountDownTimerFinish
import com.torlanix.popupad.PopupAdViewModel.Event.SetCountDownTextSize
import com.torlanix.popupad.PopupAdViewModel.Event.ShowCloseButton
import com.torlanix.popupad.PopupAdViewModel.Event.ShowCountDown
import com.torlanix.popupad.PopupAdViewModel.Event.UpdateTimer
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.TargetUtils
import com.torlanix.web.NavigatorManagerUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class PopupAd : DialogFragment() {

    companion object {

        /**
         * The wrapper is stored under the same key that onStart reads, so build the dialog only
         * through this method; without that argument the dialog dismisses itself on start.
         */
        fun newInstance(wrapper: PopupAdWrapper): PopupAd {
            val args = Bundle()
            args.putParcelable("arg_popup_ad_data", wrapper)
            val fragment = PopupAd()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to this dialog, so a later ad on the same activity starts afresh; it survives dialog
     * recreation.
     */
    private val viewModel: PopupAdViewModel by viewModels()
    /**
     * Set in onCreateView, so reading binding before the view exists throws.
     */
    private lateinit var _binding: DialogFragmentMainPageAdBinding
    private val binding get() = _binding

    /**
     * Called after each dismiss of the dialog, whichever path closed it.
     */
    private var dismissListener: (() -> Unit)? = null
    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clears the window's default background, so only the inflated layout's own drawing shows
        // around the ad.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogFragmentMainPageAdBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onPause() {
        super.onPause()
        viewModel.pauseCountDown()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onStart has handed the ad to the view model, so the countdown starts once the
        // ad is set.
        viewModel.startCountDown()
    }

    override fun onStart() {
        super.onStart()
        // Fills the whole screen, so the root view catches taps outside the ad and its height
        // bounds the image in loadImage.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The ad is given to the view model again on every start, including a return from the
        // background.
        arguments?.getParcelable<PopupAdWrapper>("arg_popup_ad_data")?.let {
            viewModel.setAd(it)
        } ?: dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed once per view: a start after the background adds no second set of observers.
        observeViewModel()
        binding.root.setOnClickListener(this::onRootClick)
        binding.closeButton.setOnClickListener(this::onCloseClick)
        binding.countDownLayout.setOnClickListener(this::onSkipClick)
        binding.adImage.setOnClickListener(this::onAdClick)
    }

    /**
     * Tapping the backdrop, the close button or the countdown all count as a close and dismiss the
     * same way.
     */
    private fun onRootClick(view: View) {
        trackCloseEvent()
        dismiss()
    }

    private fun onCloseClick(view: View) {
        trackCloseEvent()
        dismiss()
    }

    private fun onSkipClick(view: View) {
        trackCloseEvent()
        dismiss()
    }

    private fun onAdClick(view: View) {
        // A null link becomes empty. If decoding throws, the raw link is kept, and the dialog
        // dismisses in every case.
        var url = viewModel.linkUrl ?: ""
        try {
            url = URLDecoder.decode(url, "UTF-8")
        } catch (ignored: UnsupportedEncodingException) {
        }
        if (url.isNotEmpty()) {
            val context = context
            trackAnalytics(context?.getString(R.string.fa_popup_ad_open_link, viewModel.itemName))
            // Tries the classifier's navigator first, then in-app routing for internal URLs, and
            // only then opens a web page; a missing classifier falls through to the URL checks.
            val navigator = NaviClassifierProvider.getClassifier()?.parse(url)
            if (navigator != null) {
                navigator.navigate(context)
            } else if (TargetUtils.isInternalUrl(url, false)) {
                NavigatorManagerUtils.navigateToUrl(activity, url)
            } else {
                ActivityNavUtils.openWebPage(context, url)
            }
        }
        dismiss()
    }

    private fun observeViewModel() {
        // Bound to the view lifecycle, so these observers are dropped when the view is destroyed.
        viewModel.imageUrl.observe(viewLifecycleOwner, this::onImageUrlChanged)
        viewModel.closeButtonEvents.observe(viewLifecycleOwner, this::showCloseButton)
        viewModel.countDownEvents.observe(viewLifecycleOwner, this::showCountDown)
        viewModel.timerEvents.observe(viewLifecycleOwner, this::updateTimer)
        viewModel.countDownFinishEvents.observe(viewLifecycleOwner, this::onCountDownFinish)
        viewModel.textSizeEvents.observe(viewLifecycleOwner, this::setCountDownTextSize)
    }

    private fun showCloseButton(event: ShowCloseButton) {
        binding.closeButton.visibility = View.VISIBLE
        binding.countDownLayout.visibility = View.GONE
    }

    /**
     * The countdown replaces the close button, and the timer is started here as well as on resume.
     */
    private fun showCountDown(event: ShowCountDown) {
        binding.closeButton.visibility = View.GONE
        binding.countDownLayout.visibility = View.VISIBLE
        viewModel.startCountDown()
    }

    private fun updateTimer(event: UpdateTimer) {
        binding.countDownTimerText.text = event.text
    }

    /**
     * Reaching zero closes the ad as if the user had dismissed it, but tracks no close event.
     */
    private fun onCountDownFinish(event: CountDownTimerFinish) {
        dismiss()
    }

    private fun setCountDownTextSize(event: SetCountDownTextSize) {
        binding.countDownTimerText.setTextSize(UiUtils.toTextSize(event.timerTextSize, resources.displayMetrics))
        binding.countDownLabelText.setTextSize(UiUtils.toTextSize(event.labelTextSize, resources.displayMetrics))
    }

    private fun onImageUrlChanged(imageUrl: String?) {
        // Use View.post(Runnable) in order to wait for PopupAd to be fully showed.
        // So that loadImage can get correct size.
        binding.adImageContainer.post { onImageUrlPosted(imageUrl) }
    }

    private fun onImageUrlPosted(imageUrl: String?) {
        loadImage(imageUrl!!)
    }

    private fun trackCloseEvent() {
        trackAnalytics(context?.getString(R.string.fa_popup_ad_close, viewModel.itemName))
    }

    private fun trackAnalytics(itemName: String?) {
        AnalyticsManager.getInstance().trackClickEvent(
            context?.getString(R.string.fa_popup_ad),
            viewModel.adCategory,
            itemName,
            context?.getString(R.string.fa_home),
            null,
            viewModel.linkUrl
        )
    }

    private fun loadImage(imageUrl: String) {
        // Without a context no image can load, so the dialog closes, allowing state loss because
        // this runs from a posted callback.
        if (context == null) {
            if (isAdded) {
                dismissAllowingStateLoss()
            }
            return
        }
        val layoutParams = binding.adImage.layoutParams
        val parentWidth = binding.adImageContainer.width
        // imageRatio is height over width. For example, width 1000 and ratio 1.5 give a height of
        // 1500; with a root height of 1600 and 80dp equal to 240px, the limit is 1360, so the
        // height becomes 1360 and the width 1360 / 1.5 = 906. The ratio is kept either way.
        val fullWidthHeight = (parentWidth * viewModel.imageRatio).toInt()
        // leave 80dp of the root height free around the image
        val adMaxHeight = binding.root.height - UiUtils.dpToPx(80f, resources.displayMetrics)
        if (fullWidthHeight > adMaxHeight) {
            layoutParams.height = adMaxHeight
            layoutParams.width = (layoutParams.height / viewModel.imageRatio).toInt()
        } else {
            layoutParams.height = (parentWidth * viewModel.imageRatio).toInt()
            layoutParams.width = parentWidth
        }
        // The image loads only after the view's size has been set, so the loader sees the final
        // bounds.
        ImageLoader.getInstance(context).displayImage(imageUrl, binding.adImage)
    }
}
