package com.torlanix.data.model.promotion.discount

/** To whom a promotion shows: [Member] promotions show only to the members it targets. */
enum class PromotionDisplaySetting { Unknown, Member }
