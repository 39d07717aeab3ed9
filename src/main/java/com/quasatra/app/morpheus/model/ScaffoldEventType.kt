package com.quasatra.app.morpheus.model

/**
 * The event names the scaffold machine handles on "<appId>.scaffold".
 */
enum class ScaffoldEventType {
    CREATE_VIEW,
    DESTROY_VIEW,
    CREATE_BODY_DIALOGS,
    HIDE_BODY_DIALOGS,
    SHOW_BODY_DIALOGS,
}
