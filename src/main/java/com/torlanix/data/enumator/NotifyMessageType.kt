package com.torlanix.data.enumator

/** The kinds of notify message that the notification centre lists under the shop's acts (all other kinds are the member's). */
enum class NotifyMessageType { AllAct, ShopAct }
