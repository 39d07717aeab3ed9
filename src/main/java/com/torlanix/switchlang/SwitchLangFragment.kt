/*
 * Builds one radio button per locale option in code and checks the one whose language tag matches
 * the config's current tag. A change to a different tag sets the app-wide locale through
 * AppCompat, marks the side bar for a fresh reload, and reloads the home page. Each button's tag
 * carries its language tag, which the listener reads back to know what was picked.
 */
package com.torlanix.switchlang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.torlanix.R
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.utils.locale.LocaleUtils
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus

/** The shop's languages to pick the app's from; picking another sets it for the app and reloads the home page. */
class SwitchLangFragment : ActionBarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RadioGroup(inflater.context).apply { id = R.id.switch_lang_radio_group }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitle(getString(R.string.sidebar_switch_language))
        val group = view as RadioGroup
        val config = LocaleConfig(requireContext())
        val current = config.localeTag()
        // filled before the listener is set, so checking the current language reloads nothing
        LocaleUtils.getLocaleOptions(config).forEach { locale ->
            val button = layoutInflater.inflate(R.layout.switch_lang_radio_option, group, false) as RadioButton
            // A generated id gives each inflated button its own id, so group.check and
            // findViewById can tell them apart.
            button.id = View.generateViewId()
            // Each language is named in itself, for example a German locale reads "Deutsch".
            button.text = locale.getDisplayName(locale)
            button.tag = locale.toLanguageTag()
            group.addView(button)
            // Both sides are language-tag strings, so the config's tag must use the same
            // hyphenated form for a match.
            if (button.tag == current) group.check(button.id)
        }
        group.setOnCheckedChangeListener { _, checkedId ->
            val tag = group.findViewById<RadioButton>(checkedId).tag as String
            if (tag != current) {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
                // The reset is flagged before the reload, so the side bar shown on the reloaded
                // home page starts from scratch.
                ResettableSidebarStatus.getInstance().setResetNeeded(true)
                SchemeRouter.reloadHome(requireContext())
            }
        }
    }
}
