package com.quasatra.app.androiduicore.presentation.style

import androidx.compose.runtime.Composer

// Content for DCStyleContainer that renders nothing
internal object EmptyStyleContainerContent : Function2<Composer, Int, Unit> {
    /**
     * Both the composer and the changed flags are ignored, so this slot emits no UI.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // do nothing
    }
}
