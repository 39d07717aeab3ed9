package com.torlanix.base.data.enumator

/** The kinds of info-module item, as the server names them. */
enum class TargetType { Article, Album, Video }
