package com.torlanix.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torlanix.R

/** A screen that shows one fragment ([createContentFragment]) under the theme's action bar. */
abstract class NyBaseContentFragmentActivity : AppCompatActivity() {

    abstract fun createContentFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.content_frame })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.content_frame, createContentFragment()).commit()
        }
    }
}
