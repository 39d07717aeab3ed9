package com.torlanix.base.config.data

/** The shop's optional modules, as the app config's "Modules" object names them. */
enum class Modules { ECoupon, Article, Album, Video, FacebookPage, LocationWizard, LocationMember, Referee, MemberModule, OfficialShopUrl }

/**
 * One module's setting in the app config: whether it is on, its [name] (the fan page's Facebook page, the official
 * shop's address) and the name it shows.
 */
class ModuleConfig(val isEnabled: Boolean, val name: String, val displayName: String) {
    override fun toString(): String = "enabled=$isEnabled, name=$name, displayName=$displayName"
}
