/*
 * Shows a CMS-driven custom page, picked by a hash code from the fragment arguments, inside a
 * pull-to-refresh layout. onCreate reads the arguments; onCreateView builds a CmsViewV2 with that
 * hash and registers this fragment as its listener, and later retry, refresh, resume and stop
 * calls are forwarded to it. The CMS view calls back into setTitle, setDescription,
 * showErrorDialog and hideFloatingToolbox. The stored description feeds the share menu action,
 * which builds a dynamic link in a coroutine and then records the share in analytics. When nested
 * in a parent fragment, the page registers no options menu, and its error dialog does not navigate
 * back.
 */
package com.torlanix.cms

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.firebase.DynamicLinkParameters
import com.torlanix.base.firebase.DynamicLinkUtils
import com.torlanix.base.menu.menuhelper.CmsCustomPageMenuHelper
import com.torlanix.base.menu.shareview.ShareClickedListener
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.utils.htmlSpanner.HtmlSpanner
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.databinding.InvisibleSalePageBinding
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2
import com.torlanix.sidebar.helper.MemberHelper
import kotlinx.coroutines.launch

class CustomPageFragment : PullToRefreshFragmentV3(), OnCmsViewRefreshedListener,
    CustomPageListener, FloatingToolboxOwner,
    OnMenuShareClickListener {
    /**
     * Assigned only in onCreateView, so retry, onRefresh, onResume and onStop must not reach it
     * before the view is created.
     */
    private lateinit var cmsView: ICmsView
    private var pageHashCode: String? = null
    private var shouldHideFloatingToolbox = false
    private var shouldSetActionBarTitle = false
    /**
     * Stays null unless setTitle runs with shouldSetActionBarTitle true; it is sent to analytics
     * as is, null included.
     */
    private var actionBarTitle: String? = null
    /**
     * Null until the CMS view calls setDescription; until then the share action does nothing.
     */
    private var description: String? = null
    private lateinit var binding: InvisibleSalePageBinding

    /**
     * The OK listener is empty, so the dialog only dismisses and the page stays open.
     */
    fun showBackDialog() {
        DialogUtils.showAlertDialog(context, null,
            getString(R.string.hiddenpage_turn_back_dialog_message),
            getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, which -> }, null, null, false, null)
    }

    override fun showErrorDialog(errorMessage: String) {
        // A top-level page leaves through a back press when its button is tapped; a nested page
        // only gets the dismiss-only dialog, so its parent stays in place.
        if (parentFragment == null) {
            DialogUtils.showAlertDialog(context, null, errorMessage,
                getString(R.string.hiddenpage_turn_back_dialog_button),
                DialogInterface.OnClickListener { dialog, which -> requireActivity().onBackPressedDispatcher.onBackPressed() }, null, null, false, null)
        } else {
            showBackDialog()
        }
    }

    override fun hideFloatingToolbox() {
        binding.floatingToolbox.setVisibility(View.GONE)
    }

    fun hideLoading() {
        binding.loadingView.setVisibility(View.GONE)
    }

    fun showLoading() {
        binding.loadingView.setVisibility(View.VISIBLE)
    }

    override fun setDescription(description: String) {
        this.description = description
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (parentFragment == null) {
            // 加這行來開啟menu
            this.setHasOptionsMenu(true)
        }
    }

    override fun onCmsViewRefreshed() {
        stopRefreshing()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Without the hash key, all three fields keep their defaults: null hash, toolbox shown and
        // titles ignored. The field default for the title flag is false, while the bundle fallback
        // is true.
        if (bundle != null && bundle.containsKey(ARG_KEY_PAGE_HASH_CODE)) {
            pageHashCode = bundle.getString(ARG_KEY_PAGE_HASH_CODE)
            shouldHideFloatingToolbox = bundle.getBoolean(ARG_KEY_HIDE_FLOATING_TOOLBOX, false)
            shouldSetActionBarTitle = bundle.getBoolean(ARG_KEY_SET_ACTION_BAR_TITLE, true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The helper's share click goes to shareCustomPage.
        CmsCustomPageMenuHelper(requireActivity(), menu, ShareClickedListener { shareCustomPage() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = createSwipeRefreshLayout(inflater, container)
        binding = InvisibleSalePageBinding.inflate(inflater, rootView, true)
        // The lambda reads the property when clicked, so it sees the view assigned further down.
        binding.retryButton.setOnClickListener(View.OnClickListener { cmsView.retry() })
        // Uses the pageHashCode read in onCreate, so onCreate must run first. The local val
        // shadows the property until it is stored below.
        val cmsView = CmsViewV2(requireContext(), CmsType.CustomPage, pageHashCode,
            MemberHelper(requireContext()),
            this, this)
        cmsView.setOnCmsViewRefreshedListener(this)
        cmsView.setCustomPageListener(this)
        binding.cmsViewContainer.addView(cmsView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT))
        this.cmsView = cmsView
        initSwipeRefreshLayout()
        return rootView
    }

    // Shares the page's dynamic link along with its description as plain text
    private fun shareCustomPage() {
        // Returns silently, with no loading indicator, while the CMS data has not supplied a
        // description.
        if (description == null) return
        showLoading()
        val rawDescription: String? = description
        // Converts the HTML description to plain text; if conversion throws, the raw HTML string
        // is shared instead.
        val shareText = try {
            HtmlSpanner().fromHtml(rawDescription!!).toString()
        } catch (e: Exception) {
            rawDescription
        }
        val shareable = ShareableV2.CmsCustomPageShareable(pageHashCode, shareText!!)
        // The coroutine is tied to the fragment's lifecycle. The loading view shown above is
        // hidden in finally, whether the share succeeds or fails.
        lifecycleScope.launch {
            try {
                // The link is built first, then the share sheet opens, and analytics is recorded
                // only if both steps finish without throwing.
                val parameters = DynamicLinkParameters(shareable.createLink())
                val dynamicLinkUrl = DynamicLinkUtils.createDynamicLink(parameters)
                NyShare.Builder()
                    .setTitle(shareable.createMessage())
                    .setLink(dynamicLinkUrl)
                    .build().share(activity)
                AnalyticsManager.getInstance().trackShare(
                    getString(com.torlanix.module.base.R.string.fa_share_button),
                    pageHashCode,
                    actionBarTitle,
                    getString(com.torlanix.module.base.R.string.fa_custom_page),
                    pageHashCode,
                    dynamicLinkUrl
                )
            } catch (e: Throwable) {
                // Every throwable from the link, share or tracking steps goes to the shared API
                // error handler.
                ApiErrorHandler.handle(e)
            } finally {
                hideLoading()
            }
        }
    }

    fun showContentView() {
        binding.floatingToolbox.setVisibility(View.VISIBLE)
    }

    override fun onRefresh() {
        cmsView.onRefresh()
    }

    override fun onResume() {
        super.onResume()
        cmsView.onResume()
    }

    override fun onStop() {
        super.onStop()
        cmsView.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreate because the binding exists only once the view is
        // inflated.
        if (shouldHideFloatingToolbox) {
            hideFloatingToolbox()
        } else {
            showContentView()
        }
    }

    override fun setTitle(title: String) {
        // When the flag is false, the title is dropped and actionBarTitle stays null.
        if (shouldSetActionBarTitle) {
            actionBarTitle = title
            setActionBarTitle(title)
        }
    }

    companion object {
        /**
         * Public, unlike the other two keys, so code outside this class can refer to the page-hash
         * argument.
         */
        const val ARG_KEY_PAGE_HASH_CODE = "CustomPageHashCode"
        private const val ARG_KEY_HIDE_FLOATING_TOOLBOX = "CustomPageShouldHideFloatingToolbox"
        private const val ARG_KEY_SET_ACTION_BAR_TITLE = "CustomPageShouldSetActionBarTitle"

        /**
         * With no arguments, no page hash is set, the toolbox is shown and titles are ignored.
         */
        fun newInstance(): CustomPageFragment {
            return CustomPageFragment()
        }

        @JvmStatic
        fun newInstance(
            pageHashCode: String?, shouldHideFloatingToolbox: Boolean,
            shouldSetActionBarTitle: Boolean
        ): CustomPageFragment {
            val fragment = CustomPageFragment()
            val bundle = Bundle()
            // The hash may be null, but the key is still stored, so onCreate reads both flags.
            bundle.putString(ARG_KEY_PAGE_HASH_CODE, pageHashCode)
            bundle.putBoolean(ARG_KEY_HIDE_FLOATING_TOOLBOX, shouldHideFloatingToolbox)
            bundle.putBoolean(ARG_KEY_SET_ACTION_BAR_TITLE, shouldSetActionBarTitle)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
