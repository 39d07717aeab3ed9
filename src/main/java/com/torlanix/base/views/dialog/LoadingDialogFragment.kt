/*
 * A dialog that cannot be cancelled and shows a ProgressBar as its custom view. The ProgressBar is
 * built from the fragment's context the first time it is needed.
 */
package com.torlanix.base.views.dialog

import android.widget.ProgressBar

class LoadingDialogFragment : CustomViewDialogFragment() {

    /**
     * The first read must come after the fragment has a context, or createProgressBar throws.
     * Because lazy keeps no value after a failed build, a later read tries again.
     */
    val progressBarLazy = lazy {
        createProgressBar(this);
    }

    override fun isCancelable() = false

    override fun getCustomView(): ProgressBar {
        return progressBarLazy.value
    }

    companion object {
        private fun createProgressBar(fragment: LoadingDialogFragment): ProgressBar {
            return ProgressBar(fragment.context
                ?: throw NullPointerException("Context is null, you should not use customView before fragment can get context"))
        }
    }

}
