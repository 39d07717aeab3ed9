package com.torlanix.data.model.cms.model

import com.torlanix.data.model.cms.CmsModuleEnum

/** A parsed module's [data] for the view of its [type]. */
class CmsModuleWrapper<out T>(val data: T, val type: CmsModuleEnum)
