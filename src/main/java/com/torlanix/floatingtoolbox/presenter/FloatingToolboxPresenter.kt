/*
 * Loads the shop's floating toolbox from the server and turns it into view calls. loadToolbox
 * fetches the JSON and observes it on the main thread. show parses the pin and the item list into
 * ToolboxItems kept as state, then tells the view to show or hide each of the four buttons. Clicks
 * read that state later, so before a load finishes the pin does nothing and the function box opens
 * empty.
 */
package com.torlanix.floatingtoolbox.presenter

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.floatingtoolbox.FloatingToolboxContract
import com.torlanix.floatingtoolbox.model.ToolboxItem
import com.torlanix.floatingtoolbox.model.ToolboxItemType
import com.torlanix.thirdpartysdk.ZendeskService
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import retrofit2.http.GET
import retrofit2.http.Path

/** The shop's floating toolbox: its pin item, chat icon and function-box items. */
interface FloatingToolboxApiService {
    @GET("api/shops/{shopId}/floating-toolbox")
    fun getFloatingToolbox(@Path("shopId") shopId: Int): Flowable<JsonObject>
}

/**
 * Shows the shop's toolbox: the pin button when the shop pins an item, the chat button while the chat bot is on,
 * the function box when the shop has items, the help button while Zendesk is set up.
 */
class FloatingToolboxPresenter(private val view: FloatingToolboxContract.View) : FloatingToolboxContract.Presenter {
    private var pinItem: ToolboxItem? = null
    private var items: List<ToolboxItem> = emptyList()
    private var request: Disposable? = null

    override fun getPinItem(): ToolboxItem? = pinItem

    override fun onPinButtonClick() {
        pinItem?.let { view.navigateToUrl(it.url) }
    }

    override fun onFunctionButtonClick() = view.showToolboxItems(items)

    /**
     * An index outside the list is ignored rather than thrown.
     */
    override fun onToolboxItemClick(index: Int) {
        items.getOrNull(index)?.let { view.navigateToUrl(it.url) }
    }

    override fun shouldAnimatePin(): Boolean = NyConfigV2.isPinnedFabAnimationEnabled()

    /**
     * Each call replaces request, so clear disposes only the request from the latest call.
     */
    override fun loadToolbox() {
        request = ApiClients.retrofit().create(FloatingToolboxApiService::class.java)
            .getFloatingToolbox(NyConfigV2.getShopId())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonObject>() {
                override fun onNext(toolbox: JsonObject) = show(toolbox)
            })
    }

    private fun show(toolbox: JsonObject) {
        // A Pin object without a Url key counts as no pin, and the pin button is hidden.
        pinItem = toolbox.getAsJsonObject("Pin")?.takeIf { it.has("Url") }?.let(::toItem)
        // A missing Items array gives an empty list; an entry without Url gets an empty url.
        items = toolbox.getAsJsonArray("Items")?.map { toItem(it.asJsonObject) }.orEmpty()
        pinItem?.let { view.showPinButton(it.type, it.iconUrl) } ?: view.hidePinButton()
        // Whether the chat button shows depends on the app's chat provider setting, not on this
        // answer; only its icon comes from ChatIconUrl, and is empty when that key is absent.
        if (NyConfigV2.chatConfig.provider.isNotEmpty()) view.showChatButton(toolbox.text("ChatIconUrl").orEmpty()) else view.hideChatButton()
        if (items.isNotEmpty()) view.showFunctionButton() else view.hideFunctionButton()
        if (ZendeskService.isInitialized()) view.showZendeskButton() else view.hideZendeskButton()
    }

    private fun toItem(json: JsonObject) =
        ToolboxItem(ToolboxItemType.from(json.text("Type")), json.text("Name"), json.text("Url").orEmpty(), json.text("IconUrl"))

    /**
     * Absent keys and JSON nulls both give null, since asString on a JSON null would throw.
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless(JsonElement::isJsonNull)?.asString

    override fun clear() {
        request?.dispose()
    }
}
