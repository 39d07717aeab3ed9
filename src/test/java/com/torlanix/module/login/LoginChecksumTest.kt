/*
 * Walks the SMS login flow against a stub shop server. codeScreen goes from the main activity
 * through the login route and the phone form to the code fragment, and issuedCode reads the code
 * the server stored for that phone. Timed behaviour is tested by advancing the main looper's clock
 * with idle, so countdowns finish without real waiting. The tests cover accepting and refusing a
 * code, the resend and dial lockouts, and filling the code from an SMS consent result.
 */
package com.torlanix.module.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.torlanix.AppStart
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.module.login.checksum.LoginChecksumFragment
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.settings.NySetting
import com.torlanix.stub.server.ShopServer
import com.torlanix.stub.server.text
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginChecksumTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppStart.server()
    }

    @After
    fun tearDown() = server.stop()

    /** From the home page's force-login prompt to the code screen of [phone] (country code 886). */
    private fun codeScreen(phone: String): Pair<LoginMainActivity, LoginChecksumFragment> {
        val main = AppStart.launchMain()
        NyRouteDestinations.toLogin().navigate(main)
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.login_country_code).setText("886")
        login.findViewById<EditText>(R.id.login_phone_number).setText(phone)
        login.findViewById<Button>(R.id.login_send_code).performClick()
        // The code screen appears only after the send request is answered, so the test waits until
        // the fragment exists with its view created.
        assertTrue(AppStart.waitUntil { login.supportFragmentManager.fragments.any { it is LoginChecksumFragment && it.view != null } })
        // single() fails if more than one code fragment is present.
        return login to login.supportFragmentManager.fragments.filterIsInstance<LoginChecksumFragment>().single()
    }

    /**
     * Both !! operators throw if the server stored no code, or no code text, for the phone.
     */
    private fun issuedCode(phone: String) = server.data.find("loginSmsCodes", "Phone", phone)!!.text("Code")!!

    /**
     * The checksum field is a group whose first child is the editable text.
     */
    private fun typeCode(screen: View, code: String) =
        (screen.findViewById<View>(R.id.id_et_checksum) as android.view.ViewGroup).getChildAt(0).let { (it as EditText).setText(code) }

    /**
     * Advances the main looper's clock by the given seconds, running every task posted to fall due
     * in that span.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun theIssuedCodeLogsInAndAWrongOneIsRefused() {
        val (login, fragment) = codeScreen("912345678")
        val screen = fragment.requireView()
        assertEquals("+886 912345678", screen.findViewById<TextView>(R.id.id_tv_phone_num).text.toString())
        val code = issuedCode("912345678")
        // Three digits are not a full code, so the next button stays gone.
        typeCode(screen, "123")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.id_btn_next).visibility)

        // Picks a code that differs from the issued one: 1111, or 2222 when 1111 was issued.
        typeCode(screen, if (code == "1111") "2222" else "1111")
        screen.findViewById<View>(R.id.id_btn_next).performClick()
        val refusal = "The code is wrong. Please check it and try again."
        // Each poll advances the looper by one second, so delayed work behind the refusal dialog
        // gets to run.
        assertTrue(AppStart.waitUntil { idle(1); ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == refusal })
        assertFalse(LoginStatusHelper.isLogin())
        // The refusal is dismissed before the right code is typed into the same field.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        typeCode(screen, code)
        screen.findViewById<View>(R.id.id_btn_next).performClick()
        // The right code finishes the login activity, logs the user in and stores member M0001
        // from the server's answer.
        assertTrue(AppStart.waitUntil { login.isFinishing })
        assertTrue(LoginStatusHelper.isLogin())
        assertEquals("M0001", NySetting(login).getMemberCode())
    }

    @Test
    fun theResendLinkWaits15SecondsAndEachResendLocksTheButtons30Seconds() {
        val (_, fragment) = codeScreen("987654321")
        val screen = fragment.requireView()
        val link = screen.findViewById<TextView>(R.id.id_tv_no_receive_sms)
        // At 14 seconds the link is still locked and at 16 it is open, which places its unlock
        // between the two.
        idle(14)
        assertFalse(link.isEnabled)
        idle(2)
        assertTrue(link.isEnabled)
        link.performClick()
        // After the link is tapped, the overseas board is shown.
        idle(1)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.oversea_verify_board).visibility)

        val resend = screen.findViewById<Button>(R.id.oversea_btn_resend_checksum)
        val dial = screen.findViewById<Button>(R.id.oversea_btn_dial_verify)
        // Each of two resends locks both buttons. They are still locked at 29 seconds and free
        // again at 31.
        repeat(2) {
            resend.performClick()
            assertTrue(AppStart.waitUntil { !resend.isEnabled && !dial.isEnabled })
            idle(29)
            assertFalse(resend.isEnabled)
            idle(2)
            assertTrue(resend.isEnabled && dial.isEnabled)
        }
        // The shop allows three SMS a number: the third resend is over the limit.
        resend.performClick()
        assertTrue(AppStart.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "Too many SMS" })
        // Confirming the limit dialog leaves resend locked but dial usable.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1)
        assertFalse(resend.isEnabled)
        assertTrue(dial.isEnabled)
    }

    @Test
    fun theSmsConsentResultFillsTheCode() {
        val (login, fragment) = codeScreen("955555555")
        val code = issuedCode("955555555")
        // Play services found the SMS: its broadcast carries the consent screen, whose result carries the message.
        val consent = Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")
        // The broadcast carries the consent intent and is sent with the retriever's send
        // permission. idle(0) then runs the pending receiver work on the main looper.
        login.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent), SmsRetriever.SEND_PERMISSION)
        idle(0)
        // Delivers a result for the consent intent. The message holds the code followed by words,
        // and only the code must end up in the field.
        shadowOf(login).receiveResult(consent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "$code is your login code."))
        val screen = fragment.requireView()
        assertEquals(code, ((screen.findViewById<View>(R.id.id_et_checksum) as android.view.ViewGroup).getChildAt(0) as EditText).text.toString())
        // A full code filled in this way shows the next button.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.id_btn_next).visibility)
    }
}
