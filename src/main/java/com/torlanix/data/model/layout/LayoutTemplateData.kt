package com.torlanix.data.model.layout

/** A list's header block: its [Title] and the link it opens when tapped. */
class LayoutTemplateData(val Title: String = "", val Link: String? = null)
