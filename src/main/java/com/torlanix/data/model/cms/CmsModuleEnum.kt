package com.torlanix.data.model.cms

import com.torlanix.data.bffmodel.cms.attribute.blog.BlogAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.blog.BlogBAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.board.BoardAAttributesDTO
import com.torlanix.data.bffmodel.cms.attribute.board.BoardDataDTO
import com.torlanix.data.bffmodel.cms.attribute.header.HeaderAttributesResponse

/** The CMS modules the app shows, by the BFF's module type, with the classes of their attributes and data items. */
enum class CmsModuleEnum(val attributesClass: Class<*>, val dataClass: Class<*>?) {
    BlogA(BlogAttributesResponse::class.java, null),
    BlogB(BlogBAttributesResponse::class.java, null),
    BoardA(BoardAAttributesDTO::class.java, BoardDataDTO::class.java),
    HeaderB(HeaderAttributesResponse::class.java, null),
}
