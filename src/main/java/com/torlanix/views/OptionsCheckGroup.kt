package com.torlanix.views

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import com.torlanix.R

/**
 * The member's consent to offers: one box for all channels, or (split) one box each for e-mail, SMS and phone.
 */
class OptionsCheckGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** What the consent is for: offers ([Notify]). */
    enum class Mode { Notify }

    /** The boxes' states. */
    class OptionsStatus(private val mail: Boolean, private val sms: Boolean, private val tel: Boolean) {
        fun isMailChecked() = mail
        fun isSmsChecked() = sms
        fun isTelChecked() = tel
    }

    private val boxes = mutableListOf<CheckBox>()

    /** The boxes' states; every channel follows the single box when not split. */
    val optionsStatus: OptionsStatus?
        get() = boxes.map { it.isChecked }.let { if (it.size == 3) OptionsStatus(it[0], it[1], it[2]) else it.firstOrNull()?.let { all -> OptionsStatus(all, all, all) } }

    init {
        orientation = VERTICAL
    }

    /** Shows the boxes of [mode]: one per channel when [isSplit], otherwise one. */
    fun setMode(mode: Mode, isSplit: Boolean) {
        removeAllViews()
        boxes.clear()
        val labels = if (isSplit) listOf(R.string.login_opt_in_mail, R.string.login_opt_in_sms, R.string.login_opt_in_tel) else listOf(R.string.login_opt_in_all)
        labels.forEach { label -> boxes += CheckBox(context).apply { setText(label) }.also { addView(it) } }
    }

    fun setDefaultChecked(checked: Boolean) = boxes.forEach { it.isChecked = checked }
}
