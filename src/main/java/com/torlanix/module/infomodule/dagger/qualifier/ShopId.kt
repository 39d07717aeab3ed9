package com.torlanix.module.infomodule.dagger.qualifier

import javax.inject.Qualifier

/** The id of the shop whose info module is shown. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ShopId
