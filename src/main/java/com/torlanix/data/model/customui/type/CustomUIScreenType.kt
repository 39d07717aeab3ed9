package com.torlanix.data.model.customui.type

/** The screen whose top bar the shop customises. */
enum class CustomUIScreenType { SideBar }
