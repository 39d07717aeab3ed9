package com.torlanix.base.facebook.model

import com.google.gson.annotations.SerializedName

/** A login of the app at the Graph service: its app access token. */
class FBLogin(@SerializedName("access_token") private val accessToken: String) {
    fun getAccessToken(): String = accessToken
}

/** A page of the fan page's posts. */
class FBContainer(@JvmField val data: List<FBData>)

/**
 * One post: its [id] ("pageId_postId"), [type] (status, photo, link, video), [statusType] (null for a post the page
 * did not author), text, link, picture and time.
 */
class FBData(
    private val id: String,
    private val type: String,
    @SerializedName("status_type") private val statusType: String?,
    private val message: String?,
    private val link: String?,
    @SerializedName("full_picture") private val fullPicture: String?,
    @SerializedName("permalink_url") private val permalinkUrl: String?,
    @SerializedName("created_time") private val createdTime: String?,
) {
    fun getId(): String = id

    fun getType(): String = type

    fun getStatusType(): String? = statusType

    fun getMessage(): String = message.orEmpty()

    fun getLink(): String? = link

    fun getFullPicture(): String? = fullPicture

    /** The post's page on Facebook. */
    fun getPermalinkUrl(): String? = permalinkUrl

    fun getCreatedTime(): String = createdTime.orEmpty()
}

/** A post's attachments (the Graph's attachments edge), read for the photo pager. */
class FBPhotos(private val data: List<FBPhotoData>) {
    fun getData(): List<FBPhotoData> = data
}

/** One attachment: an album's photos are its sub-attachments. */
class FBPhotoData(@SerializedName("subattachments") private val subAttachment: FBAttachment?) {
    fun getSubAttachment(): FBAttachment? = subAttachment
}

/** An album's photos. */
class FBAttachment(private val data: List<FBMediaItem>) {
    fun getData(): List<FBMediaItem> = data
}

/** The attachments edge of a post of one picture: the picture itself. */
class FBSubPhoto(private val data: List<FBMediaItem>) {
    fun getData(): List<FBMediaItem> = data
}

/** A picture of an attachment. */
class FBMediaItem(private val media: FBMedia) {
    fun getMedia(): FBMedia = media
}

class FBMedia(private val image: FBImage) {
    fun getImage(): FBImage = image
}

class FBImage(private val src: String) {
    fun getSrc(): String = src
}
