package com.torlanix.floatingtoolbox

import com.torlanix.floatingtoolbox.model.ToolboxItem
import com.torlanix.floatingtoolbox.model.ToolboxItemType

interface FloatingToolboxContract {
    interface View {
        /** Opens the function box with the shop's items (six slots). */
        fun showToolboxItems(items: List<ToolboxItem>)
        fun navigateToUrl(url: String)
        fun showPinButton(type: ToolboxItemType, iconUrl: String?)
        fun hidePinButton()
        /** [url]: the chat button's icon, empty for the vendor's glyph. */
        fun showChatButton(url: String)
        fun hideChatButton()
        fun showFunctionButton()
        fun hideFunctionButton()
        fun showZendeskButton()
        fun hideZendeskButton()
    }

    interface Presenter {
        fun getPinItem(): ToolboxItem?
        fun onPinButtonClick()
        fun onFunctionButtonClick()
        /** [index]: the slot of the function box. */
        fun onToolboxItemClick(index: Int)
        fun shouldAnimatePin(): Boolean
        /** Asks the server for the shop's toolbox and shows its buttons. */
        fun loadToolbox()
        fun clear()
    }
}
