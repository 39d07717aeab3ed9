package com.torlanix.module.infomodule.ui.wrapper

/** One info-module item of a list: its type (Article, Album, Video), id and what its row shows. */
open class InfoModuleWrapper(
    private val type: String,
    private val id: Int,
    val title: String,
    val subTitle: String,
    val publishedDate: String,
    val coverImageUrl: String,
) {
    fun getType(): String = type

    fun getId(): Int = id
}

/** An editor's pick; [firmUrl] (the item's web page) is not shown in the list. */
class InfoModuleRecommendWrapper(
    title: String,
    subTitle: String,
    publishedDate: String,
    type: String,
    @Suppress("UNUSED_PARAMETER") firmUrl: String,
    coverImageUrl: String,
    pubContentId: Int,
) : InfoModuleWrapper(type, pubContentId, title, subTitle, publishedDate, coverImageUrl)
