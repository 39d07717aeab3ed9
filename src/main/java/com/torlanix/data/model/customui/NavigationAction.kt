package com.torlanix.data.model.customui

/** Where a bottom-bar or DC navigation request goes, by its value. */
enum class NavigationAction(val value: String) { NavToHome("navToHome") }
