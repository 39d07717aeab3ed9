package com.torlanix.module.login.dagger.annotation

import javax.inject.Qualifier

/** The shop id as the login screens are given it. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ShopIdAnnotation
