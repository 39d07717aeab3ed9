package com.torlanix

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.utils.DeepLinkActionParser
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.retrofit.DisplayCodeException
import com.torlanix.quasatra.QuasaTraInitializer
import com.torlanix.thirdpartysdk.ZendeskService
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The launcher: loads the shop's app config from the server, sets up the app's settings with it, then opens the
 * home page, passing on the widget action and the link it was launched with. Referral links are kept for the
 * home page to send instead.
 */
class WelcomePageActivity : AppCompatActivity() {
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_page)
        load()
    }

    private fun load() {
        val status = findViewById<TextView>(R.id.welcome_status)
        status.setText(R.string.welcome_loading)
        status.setOnClickListener(null)
        request = ApiClients.shop().getAppConfig(NyConfigV2.getShopId())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonObject>() {
                override fun onNext(config: JsonObject) {
                    // The shop's Design Cloud app is set up before the home page, which picks its mode by it.
                    lifecycleScope.launch {
                        try {
                            QuasaTraInitializer.initialize()
                            start(config)
                        } catch (e: DisplayCodeException) {
                            showFailure(status, e.displayCode)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    showFailure(status, null)
                }
            })
    }

    /** The failure with its [code] when there is one, and a tap to try again. */
    private fun showFailure(status: TextView, code: String?) {
        status.text = listOfNotNull(getString(R.string.welcome_failed), code, getString(R.string.retry)).joinToString("\n")
        status.setOnClickListener { load() }
    }

    private fun start(config: JsonObject) {
        NyConfigV2.init(this, config)
        CensorHelper.getInstance().setup(config.getAsJsonObject("Censor"))
        CmsColor.getInstance().setup(config.getAsJsonObject("CmsColor"))
        ZendeskService.initialize(this)
        val idManager = IdManager()
        if (!idManager.hasGuid()) {
            idManager.getGuid()
            PromotionSharePreferenceHelper(this).setPendingPromotion(true)
        }

        val main = Intent(this, MainActivity::class.java).putExtra(FROM_WELCOME_PAGE, true)
        intent.getStringExtra(WIDGET_ACTION)?.let { main.putExtra(WIDGET_ACTION, it) }
        val link = intent.data
        val employeeCode = link?.getQueryParameter("employeeCode")
        val lineFrCode = link?.getQueryParameter("lineFrCode")
        employeeCode?.let { EmployeeReferralCodeInfo(this).save(it) }
        lineFrCode?.let { LineFrInfo(this).save(it) }
        if (employeeCode == null && lineFrCode == null) main.data = link
        link?.let { DeepLinkActionParser.parse(this, it) }
        startActivity(main)
        finish()
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        const val FROM_WELCOME_PAGE = "com.torlanix.welcomepageactivity.from.welcomepage"
        const val WIDGET_ACTION = "com.torlanix.welcomepageactivity.widget.action"
    }
}
