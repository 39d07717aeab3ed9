/*
 * Shows a screen of radio buttons, one per currency entry returned by LocaleUtils.currencyConfigs,
 * and checks the one that matches the stored currency code. onAttach creates localeConfig,
 * onCreateView inflates rootView, and onViewCreated finds the radio group, fills it and then
 * attaches the listener. Choosing a different currency saves it through LocaleConfig, refreshes
 * cookies, logs an analytics switch event, marks the sidebar for reset and reloads home through
 * SchemeRouter.
 */
package com.torlanix.switchCurrency

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.Toolbar

import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.utils.locale.LocaleUtils
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.iconStateListDrawable
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.utils.CookieHelper

class SwitchCurrencyFragment : ActionBarFragment() {
    /**
     * Set in onCreateView and read by onViewCreated, populateCurrencyOptions and the radio button
     * inflation.
     */
    lateinit var rootView: ViewGroup
    /**
     * Assigned in onViewCreated, so populateCurrencyOptions and setupRadioListener must run after
     * that point.
     */
    lateinit var radioGroup: RadioGroup
    lateinit var localeConfig: LocaleConfig

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
    }

    fun setupToolbar() {
        setActionBarTitle(getString(R.string.actionbar_title_switch_currency))

        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.navigationIcon = iconStateListDrawable(
            context = context,
            iconResId = com.torlanix.module.base.R.string.ico_chevron_left,
            colorState = CmsColor.getInstance().toolbarIconColor()
        )
        toolbar?.setNavigationOnClickListener { onNavigateBack() }
        applyToolbar(toolbar)
    }

    private fun onNavigateBack() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here, before any view is built, so the currency comparisons in populate and in
        // the listener can use it.
        localeConfig = LocaleConfig(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.switch_currency_fragment, container, false) as ViewGroup
        return rootView
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().logScreenView(getString(com.torlanix.module.base.R.string.fa_view_type_switch_currency), getString(R.string.actionbar_title_switch_currency), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        radioGroup = rootView.findViewById(R.id.switch_currency_radio_group)

        // The buttons are filled and the current currency is checked before the listener is
        // attached. The check() made during filling therefore does not run the switch logic.
        populateCurrencyOptions()
        setupRadioListener()
    }

    fun populateCurrencyOptions() {
        val currencyMap = LocaleUtils.currencyConfigs(LocaleConfig(requireContext()))

        for (entry in currencyMap) {
            val radioButton = LayoutInflater.from(context)
                .inflate(R.layout.switch_lang_radio_option, rootView, false) as RadioButton
            radioButton.text = String.format("%s %s", entry.value.code(), entry.value.displayName())
            // The map key is stored as the tag, and the listener reads it back as a String
            // currency code.
            radioButton.tag = entry.key

            radioGroup.addView(radioButton)

            // Only the entry whose key equals the stored currency code starts checked. If no key
            // matches, nothing is checked.
            if (entry.key == localeConfig.currencyCode()) {
                radioGroup.check(radioButton.id)
            }
        }
    }

    fun setupRadioListener() {
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId > -1) {
                val selectedButton = group.findViewById<RadioButton>(checkedId)
                val currencyCode = selectedButton.tag as String

                // Reselecting the current currency does nothing. Otherwise the new code is saved
                // before the cookies are refreshed and before the analytics locale name is read.
                if (currencyCode != localeConfig.currencyCode()) {
                    localeConfig.updateCurrencyCode(currencyCode)
                    CookieHelper.updateCookies(requireContext())

                    AnalyticsManager.getInstance().run {
                        logSwitchEvent(
                            getString(com.torlanix.module.base.R.string.fa_view_type_switch_currency),
                            currencyCode,
                            LocaleUtils.localeName(
                                LocaleConfig(requireContext())
                            ),
                            getString(com.torlanix.module.base.R.string.fa_view_type_switch_currency),
                            null,
                            null
                        )
                    }

                    // Flags the sidebar to reset and then reloads home. The reload is skipped when
                    // the fragment is no longer attached to a context.
                    ResettableSidebarStatus.getInstance().setResetNeeded(true)
                    context?.let { SchemeRouter.reloadHome(it) }
                }
            }
        }
    }
}
