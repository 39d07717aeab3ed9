package com.torlanix.data.model.cms.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torlanix.data.bffmodel.cms.CmsModuleResponse
import com.torlanix.data.model.cms.CmsModuleEnum
import com.torlanix.data.model.cms.model.CmsModuleWrapper

/** Turns one BFF module into the data its view shows. */
interface ICmsDataParser {
    fun parse(response: CmsModuleResponse): List<CmsModuleWrapper<*>>
}

/** The parser of each module type; [imageRoutePath] is the page's address of its pictures, put before each image key. */
object CmsDataParserFactory {
    fun create(type: CmsModuleEnum, imageRoutePath: String?): ICmsDataParser = when (type) {
        CmsModuleEnum.BlogA -> CmsBlogAParser(imageRoutePath)
        CmsModuleEnum.BlogB -> CmsBlogBParser()
        CmsModuleEnum.BoardA -> CmsBoardAParser()
        CmsModuleEnum.HeaderB -> CmsHeaderBParser(imageRoutePath)
    }

    /**
     * A page's [modules] (each with its "type", "moduleKey", "attributes" and "data") parsed for their views, in order;
     * modules of a type the app does not show are left out.
     */
    fun parsePage(modules: JsonArray, imageRoutePath: String?): List<CmsModuleWrapper<*>> {
        val gson = Gson()
        return modules.map { it as JsonObject }.flatMap { module ->
            val type = CmsModuleEnum.entries.firstOrNull { it.name == module.get("type")?.asString } ?: return@flatMap emptyList()
            val data = type.dataClass?.let { itemClass -> module.getAsJsonArray("data")?.map { gson.fromJson(it, itemClass) } }
            val response = CmsModuleResponse(gson.fromJson(module.get("attributes"), type.attributesClass), data, module.get("moduleKey")?.asString)
            create(type, imageRoutePath).parse(response)
        }
    }
}
