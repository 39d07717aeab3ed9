package com.quasatra.app.morpheus.machine.infra.scaffold

/**
 * The kind of scaffold an app has; there is one kind so far, the slot scaffold of the init
 * config.
 */
class ScaffoldType
