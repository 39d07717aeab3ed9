package com.quasatra.app.morpheus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope machines run in unless they are given another; a failing child does not cancel the
 * others.
 */
val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
