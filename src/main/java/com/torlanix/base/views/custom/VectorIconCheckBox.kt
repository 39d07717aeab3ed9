/*
 * Shows the check box with R.drawable.ic_checkbox as a left compound drawable in place of its own
 * button, and sends every click to the companion handleClick.
 */
package com.torlanix.base.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.torlanix.module.base.R

class VectorIconCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    init {
        // This is skipped in the layout preview, so the preview keeps the default button.
        if (!isInEditMode) {
            // Clearing the button drawable keeps the default box from being drawn next to the left
            // icon.
            buttonDrawable = null
            val checkBoxDrawable = context.getDrawable(R.drawable.ic_checkbox)
            setCompoundDrawablesWithIntrinsicBounds(checkBoxDrawable, null, null, null)
        }
        setOnClickListener {
            handleClick(it)
        }
    }

    companion object {
        @JvmStatic
        fun handleClick(view: View) {
        }
    }

}
