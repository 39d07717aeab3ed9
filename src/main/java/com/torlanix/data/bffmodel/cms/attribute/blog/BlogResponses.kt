/*
 * Plain holders for the BFF's blog module attributes. Each field is nullable and is read through
 * an accessor method of its own name. A blog A module holds a list of items, and each item may
 * carry a picture or video and its display flags. A blog B module holds one detail of HTML and a
 * button link. Both module types share the space and title types.
 */
package com.torlanix.data.bffmodel.cms.attribute.blog

import com.torlanix.data.bffmodel.cms.attribute.common.MobileImageInfoResponse
import com.torlanix.data.bffmodel.cms.attribute.common.SpaceResponse
import com.torlanix.data.bffmodel.cms.attribute.common.TitleResponse

/** A blog A module: its articles, space and title. */
class BlogAttributesResponse(private val items: List<BlogItemResponse?>?, private val space: SpaceResponse?, private val title: TitleResponse?) {
    /**
     * Both the list and each of its entries may be null, so a reader has to check each level.
     */
    fun items(): List<BlogItemResponse?>? = items
    fun space(): SpaceResponse? = space
    fun title(): TitleResponse? = title
}

/** One article of a blog A module. */
class BlogItemResponse(
    private val articleIntro: String?,
    private val articleTitle: String?,
    private val image: BlogImageResponse?,
    private val itemIndex: Int?,
    private val itemKey: String?,
    private val linkUrl: String?,
    private val mediaType: String?,
    private val tagText: String?,
    private val videoInfo: BlogVideoInfoReponse?,
    private val isEnableArticleIntro: Boolean?,
    private val isEnableTag: Boolean?,
) {
    fun articleIntro(): String? = articleIntro
    fun articleTitle(): String? = articleTitle
    fun image(): BlogImageResponse? = image
    fun itemIndex(): Int? = itemIndex
    fun itemKey(): String? = itemKey
    fun linkUrl(): String? = linkUrl
    fun mediaType(): String? = mediaType
    fun tagText(): String? = tagText
    fun videoInfo(): BlogVideoInfoReponse? = videoInfo
    /**
     * A Boolean that may be null: null is neither on nor off, so the reader picks the default.
     */
    fun isEnableArticleIntro(): Boolean? = isEnableArticleIntro
    fun isEnableTag(): Boolean? = isEnableTag
}

/** An article's picture: its image key (under the page's image path), material key and size. */
class BlogImageResponse(private val key: String?, private val materialKey: String?, private val mobileImageInfo: MobileImageInfoResponse?) {
    fun key(): String? = key
    fun materialKey(): String? = materialKey
    fun mobileImageInfo(): MobileImageInfoResponse? = mobileImageInfo
}

/**
 * A video's address and pixel size, each of which may be absent.
 */
class BlogVideoInfoReponse(private val url: String?, private val height: Int?, private val width: Int?) {
    fun url(): String? = url
    fun height(): Int? = height
    fun width(): Int? = width
}

/** A blog B module: its detail (HTML and a button's link), space and title. */
class BlogBAttributesResponse(private val detail: BlogBDetailResponse?, private val space: SpaceResponse?, private val title: TitleResponse?) {
    fun detail(): BlogBDetailResponse? = detail
    fun space(): SpaceResponse? = space
    fun title(): TitleResponse? = title
}

/**
 * A null buttonUrl and an empty one are kept apart here. Any mapping decides which of them means
 * "no button".
 */
class BlogBDetailResponse(private val buttonUrl: String?, private val contents: String?) {
    fun buttonUrl(): String? = buttonUrl
    fun contents(): String? = contents
}
