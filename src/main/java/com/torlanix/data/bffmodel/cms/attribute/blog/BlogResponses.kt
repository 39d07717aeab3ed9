package com.torlanix.data.bffmodel.cms.attribute.blog

import com.torlanix.data.bffmodel.cms.attribute.common.MobileImageInfoResponse
import com.torlanix.data.bffmodel.cms.attribute.common.SpaceResponse
import com.torlanix.data.bffmodel.cms.attribute.common.TitleResponse

/** A blog A module: its articles, space and title. */
class BlogAttributesResponse(private val items: List<BlogItemResponse?>?, private val space: SpaceResponse?, private val title: TitleResponse?) {
    fun a(): List<BlogItemResponse?>? = items
    fun b(): SpaceResponse? = space
    fun c(): TitleResponse? = title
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
    fun a(): String? = articleIntro
    fun b(): String? = articleTitle
    fun c(): BlogImageResponse? = image
    fun d(): Int? = itemIndex
    fun e(): String? = itemKey
    fun f(): String? = linkUrl
    fun g(): String? = mediaType
    fun h(): String? = tagText
    fun i(): BlogVideoInfoReponse? = videoInfo
    fun j(): Boolean? = isEnableArticleIntro
    fun k(): Boolean? = isEnableTag
}

/** An article's picture: its image key (under the page's image path), material key and size. */
class BlogImageResponse(private val key: String?, private val materialKey: String?, private val mobileImageInfo: MobileImageInfoResponse?) {
    fun a(): String? = key
    fun b(): String? = materialKey
    fun c(): MobileImageInfoResponse? = mobileImageInfo
}

class BlogVideoInfoReponse(private val url: String?, private val height: Int?, private val width: Int?) {
    fun a(): String? = url
    fun b(): Int? = height
    fun c(): Int? = width
}

/** A blog B module: its detail (HTML and a button's link), space and title. */
class BlogBAttributesResponse(private val detail: BlogBDetailResponse?, private val space: SpaceResponse?, private val title: TitleResponse?) {
    fun a(): BlogBDetailResponse? = detail
    fun b(): SpaceResponse? = space
    fun c(): TitleResponse? = title
}

class BlogBDetailResponse(private val buttonUrl: String?, private val contents: String?) {
    fun a(): String? = buttonUrl
    fun b(): String? = contents
}
