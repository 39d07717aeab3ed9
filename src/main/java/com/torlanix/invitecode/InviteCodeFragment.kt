/*
 * Shows the member's invite code. The fragment builds a plain vertical layout in code and asks
 * SidebarRepo for the code using the member code from NySetting. When the reply arrives, it fills
 * the code and description texts and enables the share button. The request lives in disposables,
 * which are cleared when the view is destroyed, so a late reply does not touch the old views.
 */
package com.torlanix.invitecode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.settings.NySetting
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2
import com.torlanix.sidebar.newsidebar.SidebarRepo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/** The member's invite code from the shop's server, with what it gives, and a button that shares it with the app's link. */
class InviteCodeFragment : ActionBarFragment() {
    /**
     * This holds the request for one view's lifetime. onDestroyView clears it, and clear() rather
     * than dispose() leaves it usable for a recreated view.
     */
    private val disposables = CompositeDisposable()

    /**
     * The views are created in code, so R.id values are the only way onNext finds them again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { id = R.id.invite_code_text; textSize = 28f })
            addView(TextView(context).apply { id = R.id.invite_code_description })
            // The button starts disabled, so sharing cannot happen before a code has arrived.
            addView(Button(context).apply { id = R.id.invite_code_share; setText(R.string.invite_code_share); isEnabled = false })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitle(getString(R.string.invite_code_title))
        // observeOn moves onNext to the main thread, because onNext writes to views.
        disposables.add(SidebarRepo().getInviteCode(NySetting(requireContext()).getMemberCode())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonObject>() {
                override fun onNext(result: JsonObject) {
                    val code = result.get("InviteCode").asString
                    view.findViewById<TextView>(R.id.invite_code_text).text = code
                    view.findViewById<TextView>(R.id.invite_code_description).text = result.get("Description").asString
                    view.findViewById<Button>(R.id.invite_code_share).apply {
                        isEnabled = true
                        // The click shares a title that contains the code, along with the app's
                        // link from ShareableV2.AppShareable.
                        setOnClickListener {
                            NyShare.Builder().setTitle(getString(R.string.invite_code_share_title, code))
                                .setLink(ShareableV2.AppShareable(context).createLink()).build().share(context)
                        }
                    }
                }
            }))
    }

    override fun onDestroyView() {
        // Clearing before super stops the pending request, so onNext cannot reach views that no
        // longer exist.
        disposables.clear()
        super.onDestroyView()
    }
}
