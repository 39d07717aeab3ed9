/*
 * Shows a column of floating buttons (pin, chat, function box and Zendesk) and the bottom dialog
 * of toolbox items, acting as the View half of a presenter contract. The presenter is injected
 * only when the view attaches to a window, and then loadToolbox is called. From there the
 * presenter drives the screen through the show/hide callbacks, showToolboxItems and navigateToUrl.
 * Each button click is first sent to analytics through trackItemClick, then routed to the
 * presenter, the Compose chat bot dialog, the login page or Zendesk messaging. addItemIcon is the
 * one place that turns an item type and optional icon url into the view drawn inside a button.
 */
package com.torlanix.floatingtoolbox.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.transition.AutoTransition
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ViewUtils
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.TextViewUtils
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.views.custom.IconTextView
import com.torlanix.floatingtoolbox.FloatingToolboxContract
import com.torlanix.floatingtoolbox.di.DaggerFloatingToolboxComponent
import com.torlanix.floatingtoolbox.model.ToolboxItem
import com.torlanix.floatingtoolbox.model.ToolboxItemType
import com.torlanix.theme.AppCompatTintUtil
import com.torlanix.thirdpartysdk.ZendeskService
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.TargetUtils
import com.torlanix.web.NavigatorManagerUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import javax.inject.Inject
import kotlin.math.pow
import zendesk.android.Zendesk

class FloatingToolbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), FloatingToolboxContract.View {
    /**
     * Assigned in onAttachedToWindow, so any use before the first attach throws; the click
     * listeners built in init only read it when a click arrives.
     */
    @Inject
    lateinit var presenter: FloatingToolboxContract.Presenter

    private val constraintSet: ConstraintSet = ConstraintSet()
    private val pinLayout: FrameLayout
    private val chatLayout: FrameLayout
    private val boxLayout: FrameLayout
    private val zendeskLayout: FrameLayout
    /**
     * Delay in milliseconds before each scale back to full size, so the button rests small for a
     * moment between pulses.
     */
    private var startDelay: Long = 400
    private var animationDuration: Long = 200
    private var transition: AutoTransition = AutoTransition()
    private lateinit var toolboxDialog: AlertDialog
    private lateinit var chatBotDialog: Dialog
    /**
     * The pin animates between these two scales; both are applied to X and Y alike.
     */
    private var minScale: Float = 0.77f
    private var maxScale: Float = 1f
    /**
     * Number of pulses the pin plays: with 3, scaleDown runs three times and scaleUp four,
     * counting the first instant shrink.
     */
    private var repeatCount = 3

    /**
     * Six fixed dialog slots, each holding a group, icon container and name view id; a slot's
     * position is the item index passed to the presenter.
     */
    private val menuItemIds: List<Triple<Int, Int, Int>> = listOf(
        Triple(R.id.floating_toolbox_dialog_group_1, R.id.floating_toolbox_dialog_icon_1, R.id.floating_toolbox_dialog_name_1),
        Triple(R.id.floating_toolbox_dialog_group_2, R.id.floating_toolbox_dialog_icon_2, R.id.floating_toolbox_dialog_name_2),
        Triple(R.id.floating_toolbox_dialog_group_3, R.id.floating_toolbox_dialog_icon_3, R.id.floating_toolbox_dialog_name_3),
        Triple(R.id.floating_toolbox_dialog_group_4, R.id.floating_toolbox_dialog_icon_4, R.id.floating_toolbox_dialog_name_4),
        Triple(R.id.floating_toolbox_dialog_group_5, R.id.floating_toolbox_dialog_icon_5, R.id.floating_toolbox_dialog_name_5),
        Triple(R.id.floating_toolbox_dialog_group_6, R.id.floating_toolbox_dialog_icon_6, R.id.floating_toolbox_dialog_name_6),
    )

    /**
     * Built in initToolboxDialog in the same order as menuItemIds, so dialogItems[i] shows
     * items[i].
     */
    private lateinit var dialogItems: List<Triple<Group, FrameLayout, TextView>>

    init {
        val view = ContextUtils.getLayoutInflater(context).inflate(R.layout.layout_floating_toolbox, this, true)
        // Snapshots the inflated layout's constraints right after inflation.
        constraintSet.clone(this)
        transition.duration = 100

        // All three presenter-driven buttons start GONE and only appear when loadToolbox leads to
        // their show callbacks.
        pinLayout = view.findViewById<FrameLayout>(R.id.floating_toolbox_pin).apply {
            setOnClickListener {
                // The pin item is tracked only if the presenter has one; the click is still
                // forwarded even when it has none.
                presenter.getPinItem()?.run {
                    trackItemClick(this.type.value, getItemName(this.type, this.name), this.url)
                }
                presenter.onPinButtonClick()
            }
            visibility = GONE
        }

        chatLayout = view.findViewById<FrameLayout>(R.id.floating_toolbox_chat).apply {
            setOnClickListener {
                trackItemClick(NyConfigV2.chatConfig.provider, NyConfigV2.chatConfig.provider, NyConfigV2.chatConfig.url)
                // Chat opens without login only for the "Omnichat" provider; other providers send
                // a logged-out user to the login page instead.
                if (LoginStatusHelper.isLogin() || NyConfigV2.chatConfig.provider == "Omnichat") {
                    showChatBotDialog()
                } else ActivityNavUtils.toLoginPage(null, null, false).navigate(context)
            }
            visibility = GONE
            // The same CMS tint is passed for both tint arguments.
            AppCompatTintUtil.setBackgroundTint(this, CmsColor.getInstance().getChatButtonTint(), CmsColor.getInstance().getChatButtonTint())
        }

        boxLayout = view.findViewById<FrameLayout>(R.id.floating_toolbox_box).apply {
            setOnClickListener {
                presenter.onFunctionButtonClick()
            }
            visibility = GONE
        }

        // When Zendesk is not initialized the click does nothing.
        zendeskLayout = view.findViewById<FrameLayout>(R.id.floating_toolbox_zendesk).apply {
            setOnClickListener {
                if (ZendeskService.isInitialized()) {
                    Zendesk.instance.messaging.showMessaging(context)
                }
            }
        }

        // The toolbox dialog is built before the chat dialog; neither depends on the other, but
        // both must exist before any click or presenter callback reaches them.
        initToolboxDialog()
        initChatBotDialog()
    }

    private fun initToolboxDialog() {
        val inflater = ContextUtils.getLayoutInflater(context)
        val contentView = inflater.inflate(R.layout.layout_floating_toolbox_dialog, null)

        // Destructures each id triple and resolves it against the dialog's content view, not this
        // layout, because the slots live in the separately inflated dialog layout.
        dialogItems = menuItemIds.map { (groupId, iconId, nameId) ->
            Triple(
                contentView.findViewById<Group>(groupId),
                contentView.findViewById<FrameLayout>(iconId),
                contentView.findViewById<TextView>(nameId),
            )
        }

        toolboxDialog = AlertDialog.Builder(context)
            .setView(contentView)
            .create()

        contentView.findViewById<TextView>(R.id.floating_toolbox_dialog_close).apply {
            text = context.getText(com.torlanix.module.base.R.string.ico_close)
            TextViewUtils.setIconFont(this)
            setOnClickListener {
                toolboxDialog.dismiss()
            }
        }
        // Pins the dialog to the bottom of the screen and clears the window background, so only
        // the layout's own drawable shows.
        toolboxDialog.window?.let {
            it.attributes = it.attributes?.apply {
                gravity = Gravity.BOTTOM
                this.flags = this.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    private fun initChatBotDialog() {
        // Without an Activity in the context chain, the chat bot dialog is not created.
        val activity = findActivity(context) ?: return
        chatBotDialog = Dialog(activity).apply {
            val composeView = ComposeView(activity).apply {
                // A ComposeView inside a Dialog window cannot find the activity's lifecycle owner
                // on its own, so both owners are set explicitly; if the activity does not
                // implement an owner interface, null is passed.
                setViewTreeLifecycleOwner(activity as? LifecycleOwner)
                setViewTreeSavedStateRegistryOwner(activity as? SavedStateRegistryOwner)
                setContent {
                    // The dismiss lambda reads chatBotDialog when it runs, by which time the apply
                    // block has returned and the field is assigned.
                    ChatBotBottomSheet(
                        onDismissRequest = {
                            chatBotDialog.dismiss()
                        }
                    )
                }
            }
            setContentView(composeView)
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively. For example, a ContextThemeWrapper around an
     * Activity yields that Activity, while an application context ends at null.
     */
    private fun findActivity(context: Context): Activity? {
        return when (context) {
            is Activity -> context
            is ContextWrapper -> findActivity(context.baseContext)
            else -> null
        }
    }

    /**
     * Fills the six slots from items by index, then hides the floating buttons while the dialog is
     * up. With 4 items, slots 5 and 6 are GONE; with more than 6, the extras are never shown.
     */
    override fun showToolboxItems(items: List<ToolboxItem>) {
        dialogItems.forEachIndexed { index, (group, itemContainer, itemName) ->
            val item = items.getOrNull(index)
            if (item != null) {
                val type = item.type
                addItemIcon(itemContainer, type, item.iconUrl)
                itemName.text = getItemName(type, item.name)
                group.visibility = VISIBLE
                // The listener captures this slot's index and item, so a later call to
                // showToolboxItems replaces it with the new item.
                itemContainer.setOnClickListener {
                    trackItemClick(type.value, itemName.text.toString(), item.url)
                    presenter.onToolboxItemClick(index)
                    toolboxDialog.dismiss()
                }
            } else {
                group.visibility = GONE
            }
        }
        // Visibility is captured before the buttons are hidden below; the dismiss listener
        // restores exactly these values rather than what the presenter may have set while the
        // dialog was open.
        val isPinVisible = pinLayout.visibility == VISIBLE
        val isBoxVisible = boxLayout.visibility == VISIBLE
        val isChatVisible = chatLayout.visibility == VISIBLE
        toolboxDialog.setOnDismissListener {
            pinLayout.visibility = if (isPinVisible) VISIBLE else GONE
            boxLayout.visibility = if (isBoxVisible) VISIBLE else GONE
            chatLayout.visibility = if (isChatVisible) VISIBLE else GONE
        }
        // Pin, box and chat are hidden for the lifetime of the dialog; zendeskLayout is left as it
        // is.
        pinLayout.visibility = GONE
        boxLayout.visibility = GONE
        chatLayout.visibility = GONE
        toolboxDialog.show()
    }

    private fun createFallbackImageView(iconUrl: String): ImageView {
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        ContextUtils.getImageLoader(context).displayImage(iconUrl, imageView)
        return imageView
    }

    /**
     * The six fixed types always get their built-in localized label and ignore customName. Any
     * other type uses customName, or the empty-name string when it is null.
     */
    private fun getItemName(type: ToolboxItemType, customName: String?) = when (type) {
        ToolboxItemType.INSTAGRAM -> context.getString(R.string.floating_toolbox_name_instagram)
        ToolboxItemType.LINE -> context.getString(R.string.floating_toolbox_name_line)
        ToolboxItemType.FACEBOOK -> context.getString(R.string.floating_toolbox_name_facebook)
        ToolboxItemType.FB_MESSENGER -> context.getString(R.string.floating_toolbox_name_messeger)
        ToolboxItemType.COUPON -> context.getString(R.string.floating_toolbox_name_coupon)
        ToolboxItemType.STORE_INFO -> context.getString(R.string.floating_toolbox_name_store_info)
        else -> customName ?: context.getString(R.string.floating_toolbox_name_empty)
    }

    /**
     * Builds the icon for a type and makes it the frame's only child. The icon is either a glyph
     * IconTextView (glyph color, then fill tint for the round background) or an image loaded from
     * iconUrl.
     */
    private fun addItemIcon(frameLayout: FrameLayout, type: ToolboxItemType, iconUrl: String?) {
        val ctx = frameLayout.context
        val view: View = when (type) {
            ToolboxItemType.INSTAGRAM -> createIconTextView(
                com.torlanix.module.base.R.string.ico_instagram,
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white),
                ctx.getColor(com.torlanix.module.base.R.color.instagram_pink)
            )
            ToolboxItemType.LINE -> createIconTextView(
                com.torlanix.module.base.R.string.ico_line,
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white),
                ctx.getColor(com.torlanix.module.base.R.color.line_green)
            )
            ToolboxItemType.FACEBOOK -> createIconTextView(
                com.torlanix.module.base.R.string.ico_facebook,
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white),
                ctx.getColor(com.torlanix.module.base.R.color.fb_blue)
            )
            ToolboxItemType.FB_MESSENGER -> createIconTextView(
                com.torlanix.module.base.R.string.ico_messenger,
                ctx.getColor(com.torlanix.module.base.R.color.cms_text_default_color),
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white)
            )
            ToolboxItemType.COUPON -> createIconTextView(
                com.torlanix.module.base.R.string.ico_coupon,
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_black_20),
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white)
            )
            ToolboxItemType.STORE_INFO -> createIconTextView(
                com.torlanix.module.base.R.string.ico_store,
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_black_20),
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white)
            )
            ToolboxItemType.FUNCTION -> createIconTextView(
                com.torlanix.module.base.R.string.ico_function,
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_black_20),
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white)
            )
            // Chat types use the CMS chat icon color for the glyph when there is no icon url, and
            // a remote image otherwise.
            ToolboxItemType.OMNICHAT -> {
                if (iconUrl.isNullOrEmpty()) {
                    createIconTextView(
                        com.torlanix.module.base.R.string.ico_omnichat,
                        CmsColor.getInstance().getChatIconColor(),
                        ctx.getColor(com.torlanix.module.base.R.color.cms_color_white)
                    )
                } else {
                    // The frame's own background is cleared so the remote image is not drawn over
                    // it; nothing here puts it back on a later call.
                    frameLayout.background = null
                    createIconImageView(iconUrl)
                }
            }
            ToolboxItemType._91APP_CHAT -> {
                if (iconUrl.isNullOrEmpty()) {
                    createIconTextView(
                        com.torlanix.module.base.R.string.ico_message,
                        CmsColor.getInstance().getChatIconColor(),
                        ctx.getColor(com.torlanix.module.base.R.color.cms_color_white)
                    )
                } else {
                    frameLayout.background = null
                    createIconImageView(iconUrl)
                }
            }
            ToolboxItemType.ZENDESK -> createIconTextView(
                com.torlanix.module.base.R.string.ico_question_answer,
                ctx.getColor(com.torlanix.module.base.R.color.cms_color_white),
                ctx.getColor(com.torlanix.module.base.R.color.cms_text_default_color)
            )
            else -> if (iconUrl != null) {
                // For UNKNOWN types, including the chat button's non-91APP, non-Omnichat provider,
                // a non-null url is loaded as the icon image.
                createFallbackImageView(iconUrl)
            } else {
                createIconTextView(
                    com.torlanix.module.base.R.string.ico_shortcut,
                    ctx.getColor(com.torlanix.module.base.R.color.cms_color_black_20),
                    ctx.getColor(com.torlanix.module.base.R.color.cms_color_white)
                )
            }
        }
        // A button shown again (re-attach, function box reopened) gets its icon anew, not one more on top.
        frameLayout.removeAllViews()
        frameLayout.addView(view)
    }

    private fun showChatBotDialog() {
        chatBotDialog.show()
    }

    /**
     * strokeColor colors the glyph text, while fillColor tints the round shadow drawable behind
     * it.
     */
    private fun createIconTextView(resId: Int, strokeColor: Int, fillColor: Int) = IconTextView(context).apply {
        text = context.getString(resId)
        textSize = 24f
        setTextColor(strokeColor)
        background = AppCompatResources.getDrawable(context, R.drawable.round_button_shadow)
        background.setTint(fillColor)
        gravity = Gravity.CENTER
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val paint = getPaint()
        paint.isAntiAlias = true
    }

    private fun createIconImageView(iconUrl: String) = ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ContextUtils.getImageLoader(context).displayImage(iconUrl, this)
    }

    /**
     * Decodes the url first, then tries, in order: a classifier navigator, in-app navigation for
     * urls TargetUtils supports, and finally ActivityNavUtils.openUrl.
     */
    override fun navigateToUrl(url: String) {
        var targetUrl: String? = url
        try {
            // "+" becomes a space and %XX sequences are decoded, e.g. "a%2Fb+c" becomes "a/b c".
            // If decoding throws (an unsupported encoding, or a "%" not followed by two hex
            // digits, e.g. "20%off"), the raw url is kept.
            targetUrl = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Log.e("FloatingToolbox", "Url decode error: $e", e)
        } catch (e: IllegalArgumentException) {
            Log.e("FloatingToolbox", "Url decode error: $e", e)
        }
        // An empty url, for example "", leads to no navigation at all.
        if (!targetUrl.isNullOrEmpty()) {
            // A null classifier behaves the same as a classifier that cannot parse the url: both
            // fall through to the url-based routes.
            val navigator = NaviClassifierProvider.getClassifier()?.parse(targetUrl)
            if (navigator != null) {
                navigator.navigate(context)
            } else {
                if (TargetUtils.isSupportedUrl(targetUrl, false)) {
                    NavigatorManagerUtils.navigateToUrl(ViewUtils.getActivity(this), targetUrl)
                } else {
                    ActivityNavUtils.openUrl(ViewUtils.getActivity(this), targetUrl)
                }
            }
        }
    }

    /**
     * When animating, the pin starts INVISIBLE and becomes VISIBLE only as the first instant
     * shrink ends, so it is never seen at full size before the pulse.
     */
    override fun showPinButton(type: ToolboxItemType, iconUrl: String?) {
        if (presenter.shouldAnimatePin()) {
            pinLayout.visibility = INVISIBLE
            playEntranceAnimation(pinLayout)
        } else {
            pinLayout.visibility = VISIBLE
        }
        addItemIcon(pinLayout, type, iconUrl)
    }

    override fun hidePinButton() {
        pinLayout.visibility = GONE
    }

    override fun showChatButton(url: String) {
        chatLayout.visibility = VISIBLE
        // The provider string selects the icon type. "91APP" and "Omnichat" get chat glyphs or an
        // image, and any other provider becomes UNKNOWN, which takes addItemIcon's fallback
        // branch.
        addItemIcon(
            chatLayout,
            if (NyConfigV2.chatConfig.provider == "91APP") ToolboxItemType._91APP_CHAT
            else if (NyConfigV2.chatConfig.provider == "Omnichat") ToolboxItemType.OMNICHAT
            else ToolboxItemType.UNKNOWN,
            url
        )
    }

    override fun hideChatButton() {
        chatLayout.visibility = GONE
    }

    /**
     * FUNCTION always renders the function glyph, since a null url is passed.
     */
    override fun showFunctionButton() {
        boxLayout.visibility = VISIBLE
        addItemIcon(boxLayout, ToolboxItemType.FUNCTION, null)
    }

    override fun hideFunctionButton() {
        boxLayout.visibility = GONE
    }

    override fun showZendeskButton() {
        zendeskLayout.visibility = VISIBLE
        addItemIcon(zendeskLayout, ToolboxItemType.ZENDESK, null)
    }

    override fun hideZendeskButton() {
        zendeskLayout.visibility = GONE
    }

    /**
     * A new component is built and injected on every attach, so each attach gets its own presenter
     * instance.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DaggerFloatingToolboxComponent.builder()
            .view(this)
            .build()
            .inject(this)
        // Must follow injection: loadToolbox calls back into the show/hide methods and into
        // showToolboxItems, which all rely on the presenter being set.
        presenter.loadToolbox()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the presenter's work when the view leaves the window; a later re-attach injects and
        // loads again.
        presenter.clear()
    }

    /**
     * Forces the frame to 60dp square, then runs independent pulse chains on SCALE_X and SCALE_Y
     * together.
     */
    private fun playEntranceAnimation(frameLayout: FrameLayout) {
        val layoutParams = frameLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = UiUtils.dpToPx(60f, frameLayout.resources.displayMetrics)
        layoutParams.height = UiUtils.dpToPx(60f, frameLayout.resources.displayMetrics)
        frameLayout.layoutParams = layoutParams

        // Each setAnimation call returns only its scaleUp animator; the chained scaleDown is
        // started from its listeners, outside the AnimatorSet.
        val animatorSet = AnimatorSet().apply {
            playTogether(
                setAnimation(frameLayout, View.SCALE_X.name),
                setAnimation(frameLayout, View.SCALE_Y.name)
            )
        }
        animatorSet.start()
    }

    /**
     * The margins are set on the shared layout params by both calls with the same values; the
     * frame's layoutParams is not reassigned here.
     */
    private fun setAnimation(view: FrameLayout, propertyName: String): ObjectAnimator {
        (view.layoutParams as ConstraintLayout.LayoutParams).setMargins(
            0,
            0,
            UiUtils.dpToPx(16f, view.resources.displayMetrics),
            UiUtils.dpToPx(4f, view.resources.displayMetrics)
        )

        // scaleUp goes from maxScale to minScale (1 → 0.77) and scaleDown goes from 0.77 back to
        // 1: the 60dp button rests at minScale and pulses up to full size.
        val scaleUp = ObjectAnimator.ofFloat(view, propertyName, maxScale, minScale)
        val scaleDown = ObjectAnimator.ofFloat(view, propertyName, minScale, maxScale)
        var repeatCount = 0
        // The first shrink is instant, so the button appears at minScale; the later ones take
        // animationDuration (set when the first ends).
        scaleUp.duration = if (repeatCount == 0) 0 else animationDuration
        scaleUp.interpolator = EaseOutBackInterpolator()
        scaleUp.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Trace with limit 3: the counter goes 0→1→2→3 on successive scaleUp ends, so the
                // chain stops after the fourth scaleUp, leaving the button at minScale.
                if (repeatCount < this@FloatingToolbox.repeatCount) {
                    if (repeatCount == 0) {
                        // Only the end of the first, instant shrink makes the pin visible.
                        view.visibility = VISIBLE
                    }
                    scaleUp.duration = animationDuration
                    scaleDown.start()
                    repeatCount++
                }
            }
        })
        scaleDown.duration = animationDuration
        // The delay applies on every start of scaleDown, giving a 400 ms pause at minScale before
        // each rise.
        scaleDown.startDelay = startDelay
        scaleDown.interpolator = EaseOutBackInterpolator()
        // Chains back to the first animator so the pulse repeats
        scaleDown.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                scaleUp.start()
            }
        })
        return scaleUp
    }

    /**
     * Every click is reported under the floating-tool event name, with null passed for the fourth
     * and fifth arguments.
     */
    private fun trackItemClick(itemKey: String, itemName: String, url: String) {
        AnalyticsManager.getInstance().trackClickEvent(
            context.getString(com.torlanix.module.base.R.string.fa_floating_tool),
            itemKey,
            itemName,
            null,
            null,
            url,
        )
    }

    class EaseOutBackInterpolator : Interpolator {
        /**
         * Maps 0 to 0 and 1 to 1 but overshoots in between. For example, input 0.5 gives progress
         * -0.5, so 1 - 2.70158·0.125 + 1.70158·0.25 ≈ 1.088, and the scale briefly passes its
         * target.
         */
        override fun getInterpolation(input: Float): Float {
            val overshoot = 1.70158
            val cubicFactor = overshoot + 1
            val progress = input - 1.0
            return (1.0 + cubicFactor * progress.pow(3.0) + overshoot * progress.pow(2.0)).toFloat()
        }
    }

    /**
     * The handler returns true, which consumes the long press so it does not also trigger the
     * normal click. Long presses on the chat and Zendesk buttons are not covered.
     */
    fun setHiddenLongClickListener(listener: () -> Unit) {
        val longClickHandler: (View) -> Boolean = { listener(); true }

        boxLayout.setOnLongClickListener { longClickHandler(it) }
        pinLayout.setOnLongClickListener { longClickHandler(it) }
        // Works at any time after construction, since dialogItems is filled in init; the listeners
        // stay on the slot containers even when showToolboxItems hides their groups.
        dialogItems.forEach { (_, itemContainer, _) ->
            itemContainer.setOnLongClickListener { longClickHandler(it) }
        }
    }
}
