package com.torlanix.base.views.custom

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

/** A one-line code input (digits) with a shake for a wrong entry. */
class CustomInputTextLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val editText = EditText(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }

    /** What is typed. */
    val text: CharSequence? get() = editText.text

    /** A digits-only input. */
    fun setupInput() {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.isSingleLine = true
    }

    fun addTextChangedListener(watcher: TextWatcher) = editText.addTextChangedListener(watcher)

    fun setText(text: String?) = editText.setText(text)

    /** The screen goes: the keyboard goes with it. */
    fun onHostPause() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }

    /** The screen is back: the input takes the focus. */
    fun onHostResume() {
        editText.requestFocus()
    }

    /** Shakes the input sideways; [listener] hears the shake end. */
    fun playErrorAnimation(listener: Animator.AnimatorListener) {
        ObjectAnimator.ofFloat(this, "translationX", 0f, 24f, -24f, 12f, -12f, 0f).apply {
            duration = 400
            addListener(listener)
        }.start()
    }
}
