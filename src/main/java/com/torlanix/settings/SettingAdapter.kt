/*
 * Binds each ISettingItem into a settings_item row (title, plus a detail line only when one is
 * given) and turns a tap on a row into the one listener callback that matches the row's
 * SettingItemType. The owner supplies the list through setItems and the callbacks through
 * setOnItemClickListener. Rows read both the list and the listener when they are bound or tapped.
 * A tap made before any listener is set does nothing.
 */
package com.torlanix.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.settings.models.ISettingItem
import com.torlanix.settings.models.SettingItemType

/** The settings rows; a tap goes to the listener's method of the row's type. */
class SettingAdapter : RecyclerView.Adapter<SettingAdapter.ViewHolder>() {
    /**
     * There is one callback for each SettingItemType value, and click maps all 18 types to exactly
     * one callback each.
     */
    interface OnAdapterItemClickListener {
        fun onPushNotificationClick()
        fun onClearCacheClick()
        fun onRateAppClick()
        fun onCheckUpdateClick()
        fun onPrivacyPolicyClick()
        fun onTermsOfServiceClick()
        fun onAboutClick()
        fun onLocationRefereeClick()
        fun onLanguageClick()
        fun onFingerprintClick()
        fun onContactUsClick()
        fun onLoginClick()
        fun onSmsPromotionClick()
        fun onFeedbackClick()
        fun onVersionClick()
        fun onDebugClick()
        fun onLogoutClick()
        fun onDeleteAccountClick()
    }

    /**
     * Looks up the row's two text views once per holder, so binding does not search the layout
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.setting_item_title)
        val detail: TextView = view.findViewById(R.id.setting_item_detail)
    }

    /**
     * setItems replaces this list whole by assigning the caller's list; rows show the new list
     * when they are next bound.
     */
    private var items: List<ISettingItem> = emptyList()
    /**
     * Stays null until setOnItemClickListener is called; taps while it is null are dropped.
     */
    private var listener: OnAdapterItemClickListener? = null

    fun setOnItemClickListener(listener: OnAdapterItemClickListener) {
        this.listener = listener
    }

    fun setItems(items: List<ISettingItem>) {
        this.items = items
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_item, parent, false))

    /**
     * A null detail hides the detail view with GONE so it takes no space, while an empty string
     * still shows an empty line. For example, the Version row shows the app version, and the Login
     * row has no detail.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.detail.text = item.detail
        holder.detail.visibility = if (item.detail == null) View.GONE else View.VISIBLE
        // The listener is read when the tap happens, not when the row is bound, so a listener set
        // after binding still gets taps on rows already shown.
        holder.itemView.setOnClickListener { listener?.let { click(item.type, it) } }
    }

    /**
     * The when is this function's expression body, so it must cover every SettingItemType; a new
     * type added without a branch here will not compile.
     */
    private fun click(type: SettingItemType, l: OnAdapterItemClickListener) = when (type) {
        SettingItemType.PushNotification -> l.onPushNotificationClick()
        SettingItemType.ClearCache -> l.onClearCacheClick()
        SettingItemType.RateApp -> l.onRateAppClick()
        SettingItemType.CheckUpdate -> l.onCheckUpdateClick()
        SettingItemType.PrivacyPolicy -> l.onPrivacyPolicyClick()
        SettingItemType.TermsOfService -> l.onTermsOfServiceClick()
        SettingItemType.About -> l.onAboutClick()
        SettingItemType.LocationReferee -> l.onLocationRefereeClick()
        SettingItemType.Language -> l.onLanguageClick()
        SettingItemType.Fingerprint -> l.onFingerprintClick()
        SettingItemType.ContactUs -> l.onContactUsClick()
        SettingItemType.Login -> l.onLoginClick()
        SettingItemType.SmsPromotion -> l.onSmsPromotionClick()
        SettingItemType.Feedback -> l.onFeedbackClick()
        SettingItemType.Version -> l.onVersionClick()
        SettingItemType.Debug -> l.onDebugClick()
        SettingItemType.Logout -> l.onLogoutClick()
        SettingItemType.DeleteAccount -> l.onDeleteAccountClick()
    }
}
