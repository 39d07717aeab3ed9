/*
 * Shows a full-width modal bottom sheet whose body is a WebView that loads a chat page chosen by a
 * vendor strategy for the configured chat provider. The WebView is remembered once, configured in
 * the AndroidView factory, and then set up, given cookies and loaded by a one-time LaunchedEffect.
 * File uploads requested by the page go through onShowFileChooser: it stores the WebView's
 * callback in a Compose state, launches the system picker, and the activity result is passed back
 * through ChatBotBottomSheetState.onFileChooserResult. On disposal, any pending callback is
 * answered with null and cleared, and the WebView is destroyed.
 */
package com.torlanix.floatingtoolbox.view

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

import com.torlanix.base.compose.topInset
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.web.WebViewCookieProcessor

/**
 * Bottom sheet hosting the chat bot WebView of the configured vendor.
 */
@Composable
fun ChatBotBottomSheet(
    extra: String? = null,
    onDismissRequest: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val savedStateRegistryOwner = LocalSavedStateRegistryOwner.current
    // These Lazy wrappers are not inside remember, so each recomposition makes new ones; a
    // processor or strategy is built only when a wrapper's value is first read.
    val cookieProcessorHolder = lazy { ChatBotBottomSheetState.createCookieProcessor(context) }
    val vendorStrategyHolder = lazy { ChatBotBottomSheetState.createVendorStrategy() }
    // The sheet content is 85% of the screen height, converted from pixels to dp for the height
    // modifier below; for example, a 2000px screen gives 1700px before conversion.
    val dialogHeight = UiUtils.pxToDp(UiUtils.getScreenHeight(context) * 0.85f, context.resources.displayMetrics)

    // 建立 WebView 元件
    val webView = remember {
        WebView(context).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // The strategy's URL without extra serves as a case-sensitive substring
                    // filter. Matching URLs are loaded explicitly and reported as handled. For
                    // other URLs, returning false lets the WebView continue its own navigation.
                    return if (url?.contains(ChatBotBottomSheetState.unwrapVendorStrategy(vendorStrategyHolder).getUrl(context, null), ignoreCase = false) == true) {
                        view?.loadUrl(url)
                        return true
                    } else {
                        false
                    }
                }
            }
        }
    }
    // Holds at most one pending file-chooser callback, shared by onShowFileChooser, the picker
    // result handler and the dispose block.
    val fileChooserCallback = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        ChatBotBottomSheetState.onFileChooserResult(fileChooserCallback, result)
    }

    // The drag-handle bar is white for the "91APP" provider; every other provider uses the CMS
    // header background color.
    val labelColor = if (NyConfigV2.chatConfig.provider == "91APP") {
        Color.White
    } else {
        Color(CmsColor.getInstance().headerBackgroundColor())
    }
    // skipPartiallyExpanded makes the sheet open straight to full height, and the top padding
    // keeps it below the top inset.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = Modifier.padding(top = topInset()),
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        dragHandle = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp)
                    .background(labelColor),
                contentAlignment = Alignment.TopStart
            ) {
                // A 32x4dp rounded pill is centered inside the 20dp bar, overriding the outer
                // TopStart alignment.
                Box(
                    modifier = Modifier
                        .width(32.dp)
                        .height(4.dp)
                        .background(
                            Color(CmsColor.getInstance().handleColor()),
                            RoundedCornerShape(2.dp)
                        ).align(Alignment.Center)
                )
            }
        }
    ) {
        // The factory reuses the remembered WebView, so the instance shown is the same one the
        // LaunchedEffect loads and the DisposableEffect destroys.
        AndroidView(
            factory = {
                webView.apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    settings.javaScriptEnabled = true
                    settings.apply {
                        loadWithOverviewMode = true
                        useWideViewPort = true
                        // Local file access stays off and mixed content is blocked, while
                        // JavaScript and DOM storage are on for the chat page.
                        allowFileAccess = false
                        domStorageEnabled = true
                        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        cacheMode = WebSettings.LOAD_DEFAULT
                    }
                    isVerticalScrollBarEnabled = true
                    isNestedScrollingEnabled = true
                    overScrollMode = View.OVER_SCROLL_NEVER

                    // 設定觸控事件處理，避免與 BottomSheet 衝突
                    setOnTouchListener { view, event ->
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        // The listener asks the parent not to intercept this gesture, so scrolling
                        // inside the page does not drag the sheet. It returns false so the WebView
                        // still receives and handles the event.
                        false
                    }

                    webChromeClient = object : WebChromeClient() {
                        override fun onShowFileChooser(
                            webView: WebView?,
                            filePathCallback: ValueCallback<Array<Uri>>?,
                            fileChooserParams: FileChooserParams
                        ): Boolean {
                            // 取代先前的回呼，同時通知 WebView 上次請求已取消。
                            val prevCallback = ChatBotBottomSheetState.currentFileCallback(fileChooserCallback)
                            // A new chooser request can arrive while an earlier one is still
                            // pending; answering the old callback with null tells the WebView that
                            // request ended with no files.
                            if (prevCallback != null) {
                                prevCallback.onReceiveValue(null)
                            }
                            ChatBotBottomSheetState.setFileCallback(fileChooserCallback, filePathCallback)
                            val intent = fileChooserParams.createIntent()
                            launcher.launch(intent)
                            // Returning true commits to delivering a value through
                            // filePathCallback later, which the launcher result or the dispose
                            // block does.
                            return true
                        }
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(dialogHeight.dp),
            update = { view ->
                view.setViewTreeLifecycleOwner(lifecycleOwner)
                view.setViewTreeSavedStateRegistryOwner(savedStateRegistryOwner)
            }
        )
    }

    // Load the chat page once when first composed.
    LaunchedEffect(Unit) {
        // Order matters: the strategy is set up and its cookies are applied before loadUrl, so the
        // first page request carries them. Only this final load passes extra to getUrl.
        ChatBotBottomSheetState.unwrapVendorStrategy(vendorStrategyHolder).setup(webView, context, onDismissRequest)
        ChatBotBottomSheetState.unwrapVendorStrategy(vendorStrategyHolder).applyCookies(ChatBotBottomSheetState.unwrapCookieProcessor(cookieProcessorHolder))
        webView.loadUrl(ChatBotBottomSheetState.unwrapVendorStrategy(vendorStrategyHolder).getUrl(context, extra))
    }

    // Cleanup runs once when the sheet leaves composition.
    DisposableEffect(Unit) {
        // onDispose: called when the composable is removed from composition.
        onDispose {
            val prevCallback = ChatBotBottomSheetState.currentFileCallback(fileChooserCallback)
            if (prevCallback != null) {
                prevCallback.onReceiveValue(null)
            }
            ChatBotBottomSheetState.setFileCallback(fileChooserCallback, null)
            // The pending callback is released before destroy, so the page is not left waiting on
            // a chooser after the WebView is gone.
            webView.destroy()
        }
    }
}

/**
 * State holder that exposes helper utilities for callbacks.
 */
private object ChatBotBottomSheetState {
    /**
     * Creates the cookie processor required by the chat WebView.
     */
    fun createCookieProcessor(context: Context): WebViewCookieProcessor {
        // A new processor is made per call; callers cache it through a Lazy holder.
        return WebViewCookieProcessor(context)
    }

    /**
     * Resolves the cookie processor from the provided lazy holder.
     */
    fun unwrapCookieProcessor(holder: Lazy<WebViewCookieProcessor>): WebViewCookieProcessor {
        return holder.value
    }

    /**
     * Builds the vendor-specific strategy used to load the chat UI.
     */
    fun createVendorStrategy(): ChatBotVendorStrategy {
        // The provider string from the chat config selects which strategy the shared factory
        // returns.
        return ChatBotVendorFactory.instance.create(NyConfigV2.chatConfig.provider)
    }

    /**
     * Resolves the vendor strategy from the provided lazy holder.
     */
    fun unwrapVendorStrategy(holder: Lazy<ChatBotVendorStrategy>): ChatBotVendorStrategy {
        return holder.value
    }

    /**
     * Returns the file callback currently awaiting the system file picker result.
     */
    fun currentFileCallback(callbackState: MutableState<ValueCallback<Array<Uri>>?>): ValueCallback<Array<Uri>>? {
        // Null means no picker result is awaited.
        return callbackState.value
    }

    /**
     * Stores the file callback so it can be invoked when the picker finishes.
     */
    fun setFileCallback(
        callbackState: MutableState<ValueCallback<Array<Uri>>?>,
        callback: ValueCallback<Array<Uri>>?
    ) {
        // Passing null clears the slot, so a later result or disposal will not reach an already
        // answered callback.
        callbackState.value = callback
    }

    /**
     * Forwards the activity result to the WebView callback and resets state.
     */
    fun onFileChooserResult(
        callbackState: MutableState<ValueCallback<Array<Uri>>?>,
        result: ActivityResult
    ) {
        // If no callback is pending, for example because disposal already cleared it, the result
        // is dropped.
        currentFileCallback(callbackState)?.let { callback ->
            val results: Array<Uri> = when {
                // A cancelled or failed pick yields an empty array rather than null.
                result.resultCode != Activity.RESULT_OK -> emptyArray()
                // Multi-select results come as clip data; items with no URI are dropped, so three
                // items with one null URI give an array of two.
                result.data?.clipData != null -> result.data?.clipData?.let { clipData ->
                    Array(clipData.itemCount) { index -> clipData.getItemAt(index)?.uri }.filterNotNull().toTypedArray()
                } ?: arrayOf()
                // A single selection arrives as the intent's data URI.
                result.data?.data != null -> arrayOf(result.data?.data).filterNotNull().toTypedArray()
                else -> emptyArray()
            }
            callback.onReceiveValue(results)
            // Clearing after delivery keeps each callback answered only once.
            setFileCallback(callbackState, null)
        }
    }
}
