package com.torlanix.event

import com.torlanix.data.model.layout.LayoutTemplateData

/** Posted on the event bus when a list's header is tapped. */
class SalePageHeadClickEvent(val layoutTemplateData: LayoutTemplateData)
