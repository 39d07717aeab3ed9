/*
 * Binds each post of a fixed list to a fanpage_item card. onCreateViewHolder inflates the card,
 * PostHolder finds its views once, and onBindViewHolder fills them and wires every tap to
 * EventBus. Links inside the text become spans whose taps post their own event, apart from a tap
 * on the message as a whole. The adapter keeps no state besides the list it was given.
 */
package com.torlanix.fanpage

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.Modules
import com.torlanix.base.facebook.model.FBData
import com.torlanix.base.utils.ImageLoader
import com.torlanix.fanpage.event.FanpageTextLinkClickEvent
import com.torlanix.fanpage.event.FanpageViewClickEvent
import com.torlanix.helper.FanPageHelper
import com.torlanix.helper.HyperlinkPattern
import org.greenrobot.eventbus.EventBus

/**
 * The fan page's posts as cards: the page's name, the text (its links tappable), the picture, the link and a comment
 * button. Taps are posted on EventBus as [FanpageViewClickEvent]s of their kind and [FanpageTextLinkClickEvent]s.
 */
class FanPageBaseAdapter(private val posts: List<FBData>, @Suppress("unused") private val helper: FanPageHelper) :
    RecyclerView.Adapter<FanPageBaseAdapter.PostHolder>() {

    class PostHolder(view: View) : RecyclerView.ViewHolder(view) {
        val page: TextView = view.findViewById(R.id.fanpage_item_page)
        val time: TextView = view.findViewById(R.id.fanpage_item_time)
        val message: TextView = view.findViewById(R.id.fanpage_item_message)
        val picture: ImageView = view.findViewById(R.id.fanpage_item_picture)
        val link: TextView = view.findViewById(R.id.fanpage_item_link)
        val comment: View = view.findViewById(R.id.fanpage_item_comment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PostHolder(LayoutInflater.from(parent.context).inflate(R.layout.fanpage_item, parent, false))

    override fun onBindViewHolder(holder: PostHolder, position: Int) {
        val post = posts[position]
        // A local helper, so each listener posts this position's post with its own kind; listeners
        // are set again on every bind because holders are reused.
        fun post(kind: Int) = View.OnClickListener { EventBus.getDefault().post(FanpageViewClickEvent(post, kind)) }
        // Every card shows the display name of the shop's Facebook page module, not a name taken
        // from the post.
        holder.page.text = NyConfigV2.getModuleConfig(Modules.FacebookPage).displayName
        holder.page.setOnClickListener(post(FanpageViewClickEvent.FANPAGE))
        holder.time.text = post.getCreatedTime()
        holder.message.text = linked(post.getMessage())
        // LinkMovementMethod lets the ClickableSpans from linked receive taps; without it the
        // spans would show but not react.
        holder.message.movementMethod = LinkMovementMethod.getInstance()
        holder.message.setOnClickListener(post(FanpageViewClickEvent.POST))
        // The picture and link rows are hidden when the post has none and shown again otherwise,
        // because a reused holder may keep an earlier post's state; the image loads only when a
        // URL exists.
        holder.picture.visibility = if (post.getFullPicture() == null) View.GONE else View.VISIBLE
        post.getFullPicture()?.let { ImageLoader.getInstance(holder.itemView.context).displayImage(it, holder.picture) }
        holder.picture.setOnClickListener(post(FanpageViewClickEvent.MEDIA))
        holder.link.visibility = if (post.getLink() == null) View.GONE else View.VISIBLE
        holder.link.text = post.getLink()
        holder.link.setOnClickListener(post(FanpageViewClickEvent.NAVI_LINK))
        holder.comment.setOnClickListener(post(FanpageViewClickEvent.COMMENT))
    }

    /** [text] with each web link in it tappable. */
    private fun linked(text: String): CharSequence {
        val spannable = SpannableString(text)
        val matcher = HyperlinkPattern(LINK).matcher(text)
        while (matcher.find()) {
            val link = matcher.group()
            // Each match gets its own span that captures that match's text, so a tap posts exactly
            // the link tapped.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = EventBus.getDefault().post(FanpageTextLinkClickEvent(link))
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    override fun getItemCount(): Int = posts.size

    private companion object {
        const val LINK = "https?://[^\\s]+"
    }
}
