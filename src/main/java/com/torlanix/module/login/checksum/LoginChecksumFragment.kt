/*
 * Drives the screen where the user types the code sent to their phone during login, registration,
 * phone binding or phone verification. onAttach injects shopId and versionName. onCreate builds a
 * LoginChecksumPresenter over a LoginChecksumRepository, starts the no-SMS countdown and starts
 * listening for Play services SMS consent. onActivityCreated then wires the views, so
 * initPresenter must already have run, because initViews reads the presenter. The presenter
 * reports back through the LoginChecksumView overrides here: loading, error dialogs, verify
 * success, resend countdown and overtime dialogs. The activity-scoped view model supplies the
 * login mode and signals login success, which leads to analytics and onLoginFinished.
 */
package com.torlanix.module.login.checksum

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.config.MarketType
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.memberzone.v2.MemberUtils
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.R
import com.torlanix.module.login.checksum.countdown.CountDownHandler
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.dagger.ComponentProvider
import com.torlanix.module.login.dagger.annotation.ShopIdAnnotation
import com.torlanix.module.login.fragments.AbstractLoginFragment
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.helpers.RegisterMustFillInfoHolder
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.module.login.modes.view.LoginChecksumVerifyMode
import com.torlanix.module.login.modes.view.LoginFBChecksumVerifyMode
import com.torlanix.module.login.modes.view.LoginThirdPartyChecksumVerifyMode
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.ui.LoginChecksumButton
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.utils.Utils
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteInfo
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.navigator.FragmentNavigator
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.nineyirouter.routeargs.argsgen.LoginChecksumFragmentArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.theme.AppCompatTintUtil
import com.torlanix.views.OptionsCheckGroup
import java.util.regex.Pattern
import javax.inject.Inject
import kotlin.jvm.JvmField

class LoginChecksumFragment : AbstractLoginFragment(), LoginChecksumView {
    /**
     * Set in onCreateView and read in onActivityCreated. Every lateinit widget below is assigned
     * in initViews, initVerifyBoard or initRegisterReminder, so a callback that touches a widget
     * before onActivityCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    /**
     * The route args are parsed from the fragment arguments on the first read of args.
     * initPresenter reads them in onCreate, so the arguments must be set before then, or this
     * throws IllegalStateException.
     */
    private val routeArgsLazy = RouteArgsLazy(LoginChecksumFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    /**
     * Scoped to the host activity, so every fragment in it shares one instance, with its
     * login-mode flags, the bind-phone flag and the login-success signal. The factory only runs
     * when that instance is first created. Its repository is built on the application context
     * rather than the activity.
     */
    private val viewModelLazy = activityViewModels<LoginMainActivityViewModel> {
        val application = requireContext().applicationContext
        LoginViewModelFactory(
            LoginMainActivityRepo(LoginPhoneShareprefs(application)),
            PasswordSettingRepository(),
        )
    }
    private val viewModel: LoginMainActivityViewModel by viewModelLazy

    /**
     * Filled by ComponentProvider injection in onAttach; it stays 0 until then, and initPresenter
     * passes it to the repository.
     */
    @Inject
    @ShopIdAnnotation
    @JvmField
    var shopId: Int = 0

    /**
     * Injected in onAttach; reading it earlier throws, and initPresenter hands it to the
     * repository.
     */
    @Inject
    lateinit var versionName: String

    private lateinit var presenter: LoginChecksumPresenter

    // widgets
    private lateinit var btnNext: LoginChecksumButton
    private lateinit var etChecksum: CustomInputTextLayout
    private lateinit var tvNoReceiveSms: TextView
    private lateinit var tvRegisterReminderMsg: TextView
    private lateinit var btnDisable: Button
    /**
     * Stays null unless initOptionsCheckGroup runs for an isFacebookLogin or isThirdPartyLogin
     * mode; onNextClick then falls back to the member's default opt-in for every flag.
     */
    private var optionsCheckGroup: OptionsCheckGroup? = null
    /**
     * Assigned only when args.isOpenFlow is set and the login is one of the isFacebookLogin,
     * isThirdPartyLogin or isLineLogin modes.
     */
    private lateinit var openFlowLayout: LinearLayout

    // oversea
    private var dialOvertimes = false
    private var smsOvertimes = false
    private lateinit var verifyBoard: View
    private lateinit var btnResendVerifyCode: LoginChecksumButton
    private lateinit var btnDialVerify: LoginChecksumButton
    private lateinit var verifyBoardTip: TextView

    private lateinit var progressBar: ProgressBar
    /**
     * Loaded in onCreate and passed to presenter.verify on each tap of the next button.
     */
    private var refereeInfo: RefereeInfo? = null

    private lateinit var afterLoginHelper: AfterLoginHelper

    /**
     * Attached to the activity in onCreate, detached in onDestroy, and handed to the repository in
     * between.
     */
    private val recaptchaClient = NyRecaptchaClient()

    val args: LoginChecksumFragmentArgs get() = routeArgsLazy.value

    /** Play services' SMS User Consent: the SMS it found opens its consent screen, whose result is request code 2. */
    private val smsConsentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            IntentCompat.getParcelableExtra(intent, SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)?.let {
                @Suppress("DEPRECATION")
                startActivityForResult(it, 2)
            }
        }
    }

    /** Waits (through Play services) for the SMS with the code that the server was just asked to send. */
    private fun awaitSmsConsent() {
        SmsRetriever.getClient(requireContext()).startSmsUserConsent(null)
    }

    /**
     * Created once per fragment instance, then passed to the presenter, to every trackLogin call
     * and to handleLoginStatus, so these events all carry the same id.
     */
    private val fbUuid: String = AnalyticsManager.createFbUUID()

    /**
     * Drives the wait text on tvNoReceiveSms until the link may be tapped; the task below is
     * posted once in onCreate and removed in onDestroy.
     */
    private val smsCountDown = CountDownHandler(15000)
    private val smsCountDownTask = object : Runnable {
        // Each run first shows the remaining seconds. If the countdown is finished, it swaps in
        // the plain tip, enables the link, resets and stops. Otherwise it reposts itself 1000 ms
        // later and ticks. The finished check comes after the text update, so the last wait text
        // is replaced at once in that same run.
        override fun run() {
            val reminder = getString(R.string.login_checksum_no_receive_tip_please_be_patient)
            tvNoReceiveSms.text = String.format(reminder, smsCountDown.getRemainingSeconds().toString())
            if (smsCountDown.isFinished()) {
                tvNoReceiveSms.text = getString(R.string.login_checksum_no_receive_tip)
                tvNoReceiveSms.isEnabled = true

                smsCountDown.reset()
                smsCountDown.removeCallbacks(this)
                return
            }
            smsCountDown.postDelayed(this, 1000)
            this@LoginChecksumFragment.smsCountDown.tick()
        }
    }

    /**
     * Shared by the resend and dial buttons. startResendCountDown posts this task, which rewrites
     * verifyBoardTip each second; stopCountDown cancels it without re-enabling anything.
     */
    private val dialCountDown = CountDownHandler(30000)
    private val dialCountDownTask = object : Runnable {
        override fun run() {
            val wait = getString(R.string.login_checksum_oversea_resent_checksum_wait)
            verifyBoardTip.text = String.format(wait, dialCountDown.getRemainingSeconds().toString())
            // At the end, only a button whose overtime flag is still false is re-enabled. For
            // example, with smsOvertimes true and dialOvertimes false, only the dial button comes
            // back.
            if (dialCountDown.isFinished()) {
                if (!dialOvertimes) {
                    enableDialButton()
                }
                if (!smsOvertimes) {
                    enableResendButton()
                }
                dialCountDown.reset()
                dialCountDown.removeCallbacks(this)
                verifyBoardTip.text = ""
                return
            }
            dialCountDown.postDelayed(this, 1000)
            this@LoginChecksumFragment.dialCountDown.tick()
        }
    }

    /**
     * Must run in onCreate before initViews, which reads the presenter's country code and phone
     * number. It also creates afterLoginHelper, which the login-status dialogs below rely on.
     */
    fun initPresenter() {
        // The repository gets two types. The first is the type used for the request and the second
        // is the type used for the SMS. CellPhoneVerify is sent as Register but keeps
        // CellPhoneVerify for the SMS. Both bind-phone types are sent as Register but keep their own
        // type for the SMS, and they mark the shared view model as binding a phone.
        var verifyType: LoginChecksumVerifyType =
            LoginChecksumVerifyType.from(args.verifyType)
        val smsVerifyType: LoginChecksumVerifyType
        when (verifyType) {
            LoginChecksumVerifyType.CellPhoneVerify -> {
                // 用戶自行驗證手機
                smsVerifyType = LoginChecksumVerifyType.CellPhoneVerify
                verifyType = LoginChecksumVerifyType.Register
            }

            LoginChecksumVerifyType.BindPhone,
            LoginChecksumVerifyType.BindPhoneAndSetPassword,
            -> {
                smsVerifyType = verifyType
                verifyType = LoginChecksumVerifyType.Register
                viewModel.setBindPhone(true)
            }

            else -> {
                smsVerifyType = verifyType
            }
        }
        // Null country code, phone number, alias code and token args are passed as empty strings,
        // so the repository never receives null for them.
        val loginChecksumRepository = LoginChecksumRepository(
            shopId,
            versionName,
            args.countryCode.orEmpty(),
            args.countryProfileId,
            args.phoneNumber.orEmpty(),
            args.aliasCode.orEmpty(),
            args.token.orEmpty(),
            verifyType,
            smsVerifyType,
            recaptchaClient,
            MemberHelper(context),
        )
        // The helper takes the shop id back from the repository and shares this fragment's
        // composite disposable helper; getFragmentActivity is already set by onAttach at this
        // point.
        afterLoginHelper =
            AfterLoginHelper(getFragmentActivity(), loginChecksumRepository.getShopId(), mCompositeDisposableHelper)

        presenter = LoginChecksumPresenter(
            this,
            loginChecksumRepository,
            afterLoginHelper,
            LoginMainManager.getInstance(),
            viewModel.getLoginType(),
            fbUuid,
        )
        presenter.setIsCellPhoneVerify(viewModel.isCellPhoneVerify())
    }

    /**
     * Assumes initPresenter has run. btnDisable and btnNext are assigned after the TextWatcher is
     * added, which works because the watcher only fires on later text changes, including the
     * digits filled in by onActivityResult.
     */
    fun initViews(rootView: View) {
        progressBar = rootView.findViewById(R.id.progressbar)
        val idLayoutPhone: View = rootView.findViewById(R.id.id_layout_phone)
        val idTvPhoneNum: TextView = idLayoutPhone.findViewById(R.id.id_tv_phone_num)
        // The format takes the country code and then the phone number, for example a code of 886
        // and a phone number of 912345678.
        val phoneNumberWithCountryCode =
            getString(R.string.login_phone_number_with_country_code_format)
        idTvPhoneNum.text = String.format(
            phoneNumberWithCountryCode,
            presenter.getCountryCode(),
            presenter.getPhoneNumber(),
        )
        initRegisterReminder(rootView)

        tvNoReceiveSms = rootView.findViewById(R.id.id_tv_no_receive_sms)
        tvNoReceiveSms.setOnClickListener(this::onNoReceiveSmsClick)
        // Disabled until smsCountDownTask finishes and enables it.
        tvNoReceiveSms.isEnabled = false

        etChecksum = rootView.findViewById(R.id.id_et_checksum)
        etChecksum.setupInput()
        etChecksum.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only a length of exactly 4 reveals btnNext. For example, "123" or a pasted
                // "12345" keeps btnDisable showing, while "1234" swaps it for btnNext.
                if (s.length != 4) {
                    btnDisable.visibility = View.VISIBLE
                    btnNext.visibility = View.GONE
                } else {
                    btnDisable.visibility = View.GONE
                    btnNext.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        initVerifyBoard(rootView)

        btnDisable = rootView.findViewById(R.id.id_btn_disable)
        // Shown first because the field starts empty; the watcher swaps it with btnNext from then
        // on.
        btnDisable.visibility = View.VISIBLE
        btnDisable.setTextColor(Color.parseColor("#ffffff"))

        btnNext = rootView.findViewById(R.id.id_btn_next)
        // The first matching mode wins, in this order: phone verification, isFacebookLogin,
        // isLineLogin, visit member, then third party. If none matches, btnNext keeps its layout
        // text and default mode. The visit-member branch sets only btnDisable's text.
        if (viewModel.isCellPhoneVerify()) {
            btnNext.setLoginChecksumMode(LoginChecksumVerifyMode(getFragmentActivity()))
            btnNext.text = requireContext().getString(R.string.login_checksum_verify_button)
            btnDisable.text = requireContext().getString(R.string.login_checksum_verify_button)
        } else if (viewModel.isFacebookLogin()) {
            btnNext.setLoginChecksumMode(LoginFBChecksumVerifyMode(getFragmentActivity()))
            // When the member has no must-fill info left, verifying finishes the flow, so the
            // label reads completed; otherwise it reads next step.
            if (MemberUtils.hasNoMustFillInfo(RegisterMustFillInfoHolder.getMember())) {
                btnNext.text = getString(R.string.login_checksum_completed)
                btnDisable.text = getString(R.string.login_checksum_completed)
            } else {
                btnNext.text = getString(R.string.login_checksum_nextstep)
                btnDisable.text = getString(R.string.login_checksum_nextstep)
            }
        } else if (viewModel.isLineLogin()) {
            btnNext.setLoginChecksumMode(LoginChecksumVerifyMode(getFragmentActivity()))
            if (MemberUtils.hasNoMustFillInfo(RegisterMustFillInfoHolder.getMember())) {
                btnNext.text = getString(R.string.login_checksum_completed)
                btnDisable.text = getString(R.string.login_checksum_completed)
            } else {
                btnNext.text = getString(R.string.login_checksum_nextstep)
                btnDisable.text = getString(R.string.login_checksum_nextstep)
            }
        } else if (viewModel.isVisitMemberLogin()) {
            // 造訪會員
            btnNext.setLoginChecksumMode(LoginChecksumVerifyMode(getFragmentActivity()))
            btnDisable.text = getString(R.string.login_checksum_nextstep)
        } else if (viewModel.isThirdPartyLogin()) {
            // 第三方會員
            btnNext.setLoginChecksumMode(LoginThirdPartyChecksumVerifyMode(getFragmentActivity()))
            if (MemberUtils.hasNoMustFillInfo(RegisterMustFillInfoHolder.getMember())) {
                btnNext.text = getString(R.string.login_checksum_completed)
                btnDisable.text = getString(R.string.login_checksum_completed)
            } else {
                btnNext.text = getString(R.string.login_checksum_nextstep)
                btnDisable.text = getString(R.string.login_checksum_nextstep)
            }
        }
        // Hidden in every branch; only the 4-character check in the TextWatcher reveals it.
        btnNext.visibility = View.GONE
        btnNext.setOnClickListener(this::onNextClick)

        // The consent options need three things: no open flow, no phone binding, and no must-fill
        // info left. initOptionsCheckGroup then narrows this further to two login modes.
        if (!args.isOpenFlow && !args.isBindPhone && MemberUtils.hasNoMustFillInfo(RegisterMustFillInfoHolder.getMember())) {
            // 驗證碼下方的隱私權同意
            initOptionsCheckGroup(rootView)
        }

        if (args.isOpenFlow) {
            if (viewModel.isFacebookLogin() || viewModel.isThirdPartyLogin() || viewModel.isLineLogin()) {
                // 顯示開通流程
                openFlowLayout = rootView.findViewById(R.id.layout_open_flow)
                openFlowLayout.visibility = View.VISIBLE
            }
        }

        // The bind-phone types show the verify title, hide the register reminder and retitle the
        // action bar.
        if (LoginChecksumVerifyType.from(args.verifyType) == LoginChecksumVerifyType.BindPhone ||
            LoginChecksumVerifyType.from(args.verifyType) == LoginChecksumVerifyType.BindPhoneAndSetPassword
        ) {
            val title: TextView = rootView.findViewById(R.id.verify_phone_title)
            title.visibility = View.VISIBLE
            tvRegisterReminderMsg.visibility = View.GONE
            setActionBarTitle(
                requireContext().getString(R.string.login_checksum_topbar_title_input_verify_code),
            )
        }
    }

    /**
     * Both oversea buttons start enabled. The board itself is revealed later by showVerifyBoard,
     * which only animates while the board is GONE.
     */
    fun initVerifyBoard(rootView: View) {
        verifyBoard = rootView.findViewById(R.id.oversea_verify_board)
        btnResendVerifyCode = verifyBoard.findViewById(R.id.oversea_btn_resend_checksum)
        btnResendVerifyCode.setOnClickListener(this::onResendClick)
        verifyBoardTip = verifyBoard.findViewById(R.id.oversea_verify_board_tip)
        btnDialVerify = verifyBoard.findViewById(R.id.oversea_btn_dial_verify)
        btnDialVerify.setOnClickListener(this::onDialVerifyClick)

        enableResendButton()
        enableDialButton()
    }

    fun initOptionsCheckGroup(rootView: View) {
        // Only the isFacebookLogin and isThirdPartyLogin modes get the group. The split-option
        // mode is used only under isFacebookLogin, and only when the member's registration setting
        // enables opt-in split. The boxes start from the member's default opt-in.
        if (viewModel.isFacebookLogin() || viewModel.isThirdPartyLogin()) {
            RegisterMustFillInfoHolder.let {
                val currentMember = it.getMember()
                val defaultOptIn =
                    MemberUtils.getDefaultOptIn(currentMember)
                optionsCheckGroup = rootView.findViewById<OptionsCheckGroup>(R.id.options_check_group).apply {
                    visibility = View.VISIBLE
                    setMode(
                        OptionsCheckGroup.Mode.Notify,
                        viewModel.isFacebookLogin() &&
                            RegisterMustFillInfoHolder.getMember()?.registrationSettingEntity?.isEnableOptInSplit == true,
                    )
                    setDefaultChecked(defaultOptIn)
                }
            }
        }
    }

    fun initRegisterReminder(rootView: View) {
        tvRegisterReminderMsg = rootView.findViewById(R.id.tv_register_reminder_msg)
        tvRegisterReminderMsg.setOnClickListener(this::onRegisterReminderClick)
    }

    /**
     * Runs after onCreate, where the presenter was built, and after onCreateView, where rootView
     * was inflated, so initViews has both.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews(rootView)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2 comes from smsConsentReceiver. A RESULT_OK means the user allowed reading
        // the SMS. The first digit run goes into the field, which fires the TextWatcher. For
        // example, "Code 4821 expires" yields "4821" and reveals btnNext. A denied request or
        // other codes change nothing here.
        if (requestCode == 2) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                message?.let {
                    etChecksum.setText(extractDigits(it))
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        // Injection happens before super.onAttach, so shopId and versionName are ready for
        // onCreate. The soft input mode is set on the activity window, so it affects the whole
        // host activity, not just this screen.
        ComponentProvider.getComponent().inject(this)
        if (context is FragmentActivity) {
            setFragmentActivity(context)
            // 鍵盤彈出時調整視窗大小，讓輸入框保持可見
            this.getFragmentActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded here and passed to presenter.verify on each tap of the next button.
        refereeInfo = RefereeInfo(requireContext()).load()
        initPresenter()
        smsCountDown.post(smsCountDownTask)
        // Registered before awaitSmsConsent so the consent broadcast is not missed. Only senders
        // holding SmsRetriever.SEND_PERMISSION can deliver it, and the receiver is exported
        // because Play services is a separate app. It is unregistered in onDestroy.
        ContextCompat.registerReceiver(
            requireContext(),
            smsConsentReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null,
            ContextCompat.RECEIVER_EXPORTED,
        )
        awaitSmsConsent()
        recaptchaClient.attach(getFragmentActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootView = inflater.inflate(R.layout.login_checksum_fragment, container, false)

        // Bound to the view's lifecycle, so it stops when the view is destroyed and is set up
        // again with each new view.
        viewModel.getLoginSuccess().observe(viewLifecycleOwner) {
            onLoginStatusChanged(it)
        }
        return rootView
    }

    private fun onLoginStatusChanged(isLoginSuccess: Boolean?) {
        // Null and false are ignored; only an explicit true runs onLoginSuccess.
        if (isLoginSuccess != true) {
            return
        }

        onLoginSuccess()
    }

    override fun onDestroy() {
        // Both countdown tasks are removed so they stop rewriting views. Then the receiver from
        // onCreate is unregistered, the presenter's work is disposed and the reCAPTCHA client is
        // detached. requireContext is still valid here because onDetach has not run yet.
        super.onDestroy()
        smsCountDown.removeCallbacks(smsCountDownTask)
        dialCountDown.removeCallbacks(dialCountDownTask)
        requireContext().unregisterReceiver(smsConsentReceiver)
        Utils.hideKeyboard(getFragmentActivity(), etChecksum)
        presenter.dispose()
        recaptchaClient.detach()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are forwarded so the input widget can follow the host's lifecycle.
        etChecksum.onHostPause()
    }

    override fun onResume() {
        super.onResume()
        etChecksum.onHostResume()
    }

    fun onLoginSuccess() {
        // Elapsed time comes from the shared login timer. Only three login modes log trackLogin.
        // Phone verification and visit-member logins skip it but still record the phone number.
        val elapsedTime = getLoginTimer().getElapsedTime()
        if (viewModel.isFacebookLogin()) {
            AnalyticsManager
                .getInstance().trackLogin(
                    getString(com.torlanix.module.base.R.string.fa_login_method_facebook),
                    getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                    elapsedTime,
                    fbUuid,
                )
        } else if (viewModel.isLineLogin()) {
            AnalyticsManager
                .getInstance().trackLogin(
                    getString(com.torlanix.module.base.R.string.fa_login_method_line),
                    getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                    elapsedTime,
                    fbUuid,
                )
        } else if (viewModel.isThirdPartyLogin()) {
            AnalyticsManager
                .getInstance().trackLogin(
                    getString(com.torlanix.module.base.R.string.fa_login_method_shop_account),
                    getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                    elapsedTime,
                    fbUuid,
                )
        }

        AnalyticsManager
            .getInstance().trackPhoneNumber(presenter.getCountryCode(), presenter.getPhoneNumber())

        // Empty member code, phone number or country code are turned into null by takeIf before
        // reaching setUserInfo.
        context?.run {
            AnalyticsManager.getInstance().setUserInfo(this,
                MemberHelper(this).getMemberCode().takeIf { it.isNotEmpty() },
                presenter.getPhoneNumber().takeIf { it.isNotEmpty() },
                presenter.getCountryCode().takeIf { it.isNotEmpty() },
            )
        }

        // The phone number and country code are stored in LoginMainManager before the view model
        // is told the login finished.
        getLoginMainManager().setPhoneNumber(presenter.getPhoneNumber())
        getLoginMainManager().setCountryCode(presenter.getCountryCode())
        viewModel.onLoginFinished()
    }

    override fun onVerifySuccess() {
        // BindPhoneAndSetPassword continues to the set-password screen. Every other type shows a
        // success toast and leaves this screen through the activity's back dispatcher.
        if (LoginChecksumVerifyType.from(args.verifyType) == LoginChecksumVerifyType.BindPhoneAndSetPassword) {
            goToSetPassword()
        } else {
            context?.let {
                ContextUtils.showToast(it, requireContext().getString(R.string.login_checksum_verify_phone_success))
            }
            (activity as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    override fun navigateToLoginMain() {
        NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment).withDefaultContainer()
            .navigate(activity)
    }

    override fun goToSetPassword() {
        // The last flag is true only for BindPhoneAndSetPassword, telling the set-password screen
        // it follows a bind.
        val destination = NyRouteDestinations.setPasswordRoute(
            presenter.getCountryCode(),
            presenter.getCountryId(),
            presenter.getPhoneNumber(),
            args.isBindPhone,
            args.isOpenFlow,
            LoginChecksumVerifyType.from(args.verifyType) == LoginChecksumVerifyType.BindPhoneAndSetPassword,
        )

        // A container id of -1 means the default container; any other id is applied through
        // withContainerId below.
        if (args.fragmentContainerId == -1) {
            destination.withDefaultContainer().navigate(getFragmentActivity())
        } else {
            destination.withContainerId(args.fragmentContainerId)
                .navigate(getFragmentActivity())
        }
    }

    override fun showLoading() {
        // The shared progress helper is used when it has a view; otherwise the local progress bar
        // is shown. hideLoading mirrors this choice.
        if (getProgressHelper().progressView != null) {
            getProgressHelper().show()
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        if (getProgressHelper().progressView != null) {
            getProgressHelper().hide()
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * All error dialogs use an empty title and no negative button. They differ only in what the
     * confirm button does: this one just dismisses, and the others also go to the login main
     * screen.
     */
    override fun showErrorDialog(msg: String) {
        LoginDialogUtils.showDialog(
            getFragmentActivity(),
            "",
            msg,
            { dialog, _ -> dialog.dismiss() },
            null,
        )
    }

    override fun showErrorDialogBack(msg: String) {
        LoginDialogUtils.showDialog(getFragmentActivity(), "", msg, this::onErrorConfirmNavigateBack, null)
    }

    override fun showErrorDialogNavigateLogin(msg: String) {
        LoginDialogUtils.showDialog(
            getFragmentActivity(),
            "",
            msg,
            this::onErrorConfirmNavigateLogin,
            null,
        )
    }

    override fun showErrorDialogRetryLogin(msg: String) {
        LoginDialogUtils.showDialog(getFragmentActivity(), "", msg, this::onErrorRetryNavigateLogin, null)
    }

    override fun showLoginStatusDialog(
        message: String,
        loginStatus: LoginStatus,
        refereeInfo: RefereeInfo?,
    ) {
        // The login continues only when the user confirms, through afterLoginHelper with this
        // screen's fbUuid.
        DialogUtils.showSimpleDialog(context, message) { _, _ ->
            afterLoginHelper.handleLoginStatus(loginStatus, refereeInfo, fbUuid)
        }
    }

    override fun showCouponBindingSuccess(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        val displayMetrics = resources.displayMetrics
        // The width is 280 dp converted with the display density; for example, a density of 3.0
        // gives 840 px.
        val width: Int = UiUtils.dpToPx(280F, displayMetrics)
        val successView = LayoutInflater.from(context).inflate(R.layout.login_coupon_binding_success_dialog, null)
        val alertDialog = DialogUtils.createDialog(
            context,
            successView,
        )

        successView.findViewById<TextView>(R.id.login_coupon_binding_dialog_positive_btn)?.let {
            CmsColor.getInstance().setButtonStyle(it)
            it.setOnClickListener {
                alertDialog.dismiss()
            }
        }

        // handleLoginStatus runs on dismiss, so both the positive button and any other dismissal
        // continue the login.
        alertDialog.setOnDismissListener {
            afterLoginHelper.handleLoginStatus(loginStatus, refereeInfo, fbUuid)
        }
        alertDialog.show()
        alertDialog.window?.setBackgroundDrawableResource(com.torlanix.R.drawable.bg_round_dialog)
        alertDialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun showEcouponBindingEmpty(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        DialogUtils.showSimpleDialog(context, requireContext().getString(R.string.login_checksum_ecoupon_binding_empty)) { _, _ ->
            afterLoginHelper.handleLoginStatus(loginStatus, refereeInfo, fbUuid)
        }
    }

    override fun showErrorAfterAnimation(msg: String) {
        // The dialog opens only after the input's error animation ends, so the shake plays out
        // first.
        etChecksum.playErrorAnimation(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                LoginDialogUtils.showDialog(
                    getFragmentActivity(),
                    "",
                    msg,
                    { dialog, _ -> dialog.dismiss() },
                    null,
                )
            }
        })
    }

    override fun startResendCountDown() {
        // Both buttons are disabled for the whole countdown, whatever the overtime flags.
        // dialCountDownTask re-enables only the buttons whose flag is false when it finishes.
        dialCountDown.post(dialCountDownTask)
        disableResendButton()
        disableDialButton()
    }

    override fun showDialOvertimesDialog() {
        // Confirming runs onDialOvertimesConfirm; the empty negative text and null listeners leave
        // a single action.
        LoginDialogUtils.showConfirmDialog(
            getFragmentActivity(),
            getString(R.string.login_checksum_oversea_dial_overtimes),
            getString(R.string.login_checksum_oversea_dial_overtimes_description),
            getString(R.string.login_checksum_oversea_overtimes_confirm),
            this::onDialOvertimesConfirm,
            "",
            null,
            null,
        )
    }

    override fun showSmsOvertimesDialog() {
        // Confirming runs onSmsOvertimesConfirm, which marks SMS resends as exhausted.
        LoginDialogUtils.showConfirmDialog(
            getFragmentActivity(),
            getString(R.string.login_checksum_oversea_sms_overtimes),
            getString(R.string.login_checksum_oversea_sms_overtimes_description),
            getString(R.string.login_checksum_oversea_overtimes_confirm),
            this::onSmsOvertimesConfirm,
            "",
            null,
            null,
        )
    }

    override fun refreshButtonStates() {
        // When both limits are hit, the tip switches to the all-overtimes text and color. Each
        // button still under its limit is then re-enabled straight away, without regard to the
        // countdown.
        if (dialOvertimes && smsOvertimes) {
            verifyBoardTip.text = getString(R.string.login_checksum_oversea_all_overtimes)
            verifyBoardTip.setTextColor(
                ContextCompat.getColor(
                    getFragmentActivity(),
                    com.torlanix.R.color.oversea_overtimes_hint_text,
                ),
            )
        }
        if (!dialOvertimes) {
            enableDialButton()
        }
        if (!smsOvertimes) {
            enableResendButton()
        }
    }

    override fun stopCountDown() {
        // Cancels the shared countdown and clears the tip; the buttons keep whatever state they
        // had.
        dialCountDown.reset()
        dialCountDown.removeCallbacks(dialCountDownTask)
        verifyBoardTip.text = ""
    }

    private fun onNoReceiveSmsClick(view: View) {
        // The keyboard is hidden first so the verify board sliding up from below is not covered.
        Utils.hideKeyboard(getFragmentActivity(), etChecksum)
        showVerifyBoard(verifyBoard)
    }

    private fun onErrorConfirmNavigateBack(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Goes to the login main screen, the same destination as the two handlers below.
        navigateToLoginMain()
    }

    private fun onErrorConfirmNavigateLogin(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment).withDefaultContainer()
            .navigate(activity)
    }

    private fun onErrorRetryNavigateLogin(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment).withDefaultContainer()
            .navigate(activity)
    }

    private fun onNextClick(view: View) {
        Utils.hideKeyboard(getFragmentActivity(), etChecksum)
        // A null field text is sent as "". The consent flags come from the option group when it
        // exists, otherwise from the member's default opt-in. They are passed as the mail, SMS,
        // SMS and tel states, in that order.
        val verifyCode = etChecksum.text ?: ""
        MemberUtils.getDefaultOptIn(RegisterMustFillInfoHolder.getMember()).let { defaultOptIn ->
            val optionsStatus = optionsCheckGroup?.optionsStatus
            presenter.verify(
                args.isOpenFlow,
                verifyCode,
                refereeInfo,
                viewModel.isShowVerifyButton(),
                optionsStatus?.isMailChecked() ?: defaultOptIn,
                optionsStatus?.isSmsChecked() ?: defaultOptIn,
                optionsStatus?.isSmsChecked() ?: defaultOptIn,
                optionsStatus?.isTelChecked() ?: defaultOptIn,
            )
        }
    }

    private fun onResendClick(view: View) {
        Utils.hideKeyboard(getFragmentActivity(), etChecksum)
        // Consent listening is restarted before the resend, so the new SMS can be caught and
        // filled in through onActivityResult.
        awaitSmsConsent()
        presenter.resendChecksum()
    }

    private fun onRegisterReminderClick(view: View) {
        SchemeRouter.openRegisterReminder(context)
    }

    private fun onDialVerifyClick(view: View) {
        // The phone text is formatted first and then placed inside the dialog title. Confirming
        // calls presenter.dialVerify, and cancelling only dismisses.
        val message = String.format(
            getString(R.string.login_checksum_oversea_dial_dialog_title),
            String.format(
                getString(R.string.login_phone_number_with_country_code_format),
                presenter.getCountryCode(),
                presenter.getPhoneNumber(),
            ),
        )
        LoginDialogUtils.showDialog(
            getFragmentActivity(),
            message,
            getString(R.string.login_checksum_oversea_dial_dialog_subtitle),
            this::onDialConfirm,
            this::dismissDialog,
        )
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onDialConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        presenter.dialVerify()
    }

    private fun onSmsOvertimesConfirm(dialog: DialogInterface, which: Int) {
        smsOvertimes = true
        refreshButtonStates()
        // refreshButtonStates only enables buttons, so the resend button is disabled explicitly
        // after it.
        disableResendButton()
        dialog.dismiss()
    }

    private fun onDialOvertimesConfirm(dialog: DialogInterface, which: Int) {
        dialOvertimes = true
        refreshButtonStates()
        // refreshButtonStates only enables buttons, so the dial button is disabled explicitly
        // after it.
        disableDialButton()
        dialog.dismiss()
    }

    fun showVerifyBoard(verifyBoard: View) {
        // Only runs while the board is GONE. It animates translationY from the fragment view's
        // height to minus the board's height over 550 ms, slowing down. For example, a 1800 px
        // view and a 400 px board go from 1800 to -400. The board becomes VISIBLE when the
        // animation starts. With no fragment view, nothing animates, but the link is still hidden.
        if (verifyBoard.visibility == View.GONE) {
            val move: ObjectAnimator? = view?.let { view ->
                ObjectAnimator.ofFloat(
                    verifyBoard,
                    "translationY",
                    view.height.toFloat(),
                    -verifyBoard.height.toFloat(),
                ).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            verifyBoard.visibility = View.VISIBLE
                        }
                    })
                }
            }
            move?.interpolator = DecelerateInterpolator()
            move?.duration = 550
            move?.start()
            // INVISIBLE keeps the link's space in the layout, so the views around it do not shift.
            tvNoReceiveSms.visibility = View.INVISIBLE
        }
    }

    fun enableDialButton() {
        val dialIcon =
            ContextCompat.getDrawable(getFragmentActivity(), R.drawable.icon_login_call)
        val wrapDrawable = AppCompatTintUtil.getTintDrawable(
            dialIcon,
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.btn_dial_phone_icon),
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.btn_dial_phone_icon),
        )

        // For MarketType.My, the button is hidden instead of enabled. For every other market, it
        // gets the enabled background, the tinted icon and the dark text.
        when (MarketType.Companion.from(NyConfigV2.getMarket())) {
            MarketType.My -> btnDialVerify.visibility = View.GONE
            else -> {
                btnDialVerify.isEnabled = true
                btnDialVerify.setBackgroundResource(R.drawable.bg_login_resend_checksum_btn)
                btnDialVerify.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable, null, null, null)
                btnDialVerify.setTextColor(
                    ContextCompat.getColor(getFragmentActivity(), com.torlanix.module.base.R.color.cms_color_black_20),
                )
            }
        }
    }

    fun disableDialButton() {
        // Styles the button disabled with a white icon and text on the disabled color. Under
        // MarketType.My the button stays hidden while these styles change.
        btnDialVerify.isEnabled = false
        btnDialVerify.setBackgroundResource(R.color.login_btn_disable)

        val dialIcon =
            ContextCompat.getDrawable(getFragmentActivity(), R.drawable.icon_login_call)
        val wrapDrawable = AppCompatTintUtil.getTintDrawable(
            dialIcon,
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.white),
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.white),
        )
        btnDialVerify.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable, null, null, null)
        btnDialVerify.setTextColor(
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.white),
        )
    }

    fun enableResendButton() {
        val resendIcon =
            ContextCompat.getDrawable(getFragmentActivity(), R.drawable.icon_login_resend)
        val wrapDrawable = AppCompatTintUtil.getTintDrawable(
            resendIcon,
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.btn_sms_icon),
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.btn_sms_icon),
        )

        // The resend button has no market check and is always re-enabled with the tinted icon and
        // the dark text.
        btnResendVerifyCode.isEnabled = true
        btnResendVerifyCode.setBackgroundResource(R.drawable.bg_login_resend_checksum_btn)
        btnResendVerifyCode.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable, null, null, null)
        btnResendVerifyCode.setTextColor(
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.module.base.R.color.cms_color_black_20),
        )
    }

    fun disableResendButton() {
        // Disabled styling mirrors disableDialButton: a white icon and text on the disabled color.
        btnResendVerifyCode.isEnabled = false
        btnResendVerifyCode.setBackgroundResource(R.color.login_btn_disable)

        val resendIcon =
            ContextCompat.getDrawable(getFragmentActivity(), R.drawable.icon_login_resend)
        val wrapDrawable = AppCompatTintUtil.getTintDrawable(
            resendIcon,
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.white),
            ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.white),
        )
        btnResendVerifyCode.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable, null, null, null)
        btnResendVerifyCode.setTextColor(ContextCompat.getColor(getFragmentActivity(), com.torlanix.R.color.white))
    }

    fun extractDigits(input: String): String? {
        // Returns the first run of consecutive digits, or null when there is none. For example,
        // "Code 0427, 10 min" gives "0427", while "Order 12: code 3456" gives "12".
        val matcher = Pattern.compile("\\d+").matcher(input)
        return if (matcher.find()) matcher.group(0) else null
    }

    /**
     * Together with the two helpers below, this sets the fragment navigator's container to
     * containerId for this route only.
     */
    private fun RouteMeta.withContainerId(containerId: Int): RouteMeta {
        return this.withInfo {
            applyFragmentContainer(containerId, this)
        }
    }

    private fun applyFragmentContainer(containerId: Int, info: RouteInfo) {
        info.fragment {
            setNavigatorContainer(containerId, this)
        }
    }

    private fun setNavigatorContainer(containerId: Int, navigator: FragmentNavigator) {
        navigator.setContainerId(containerId)
    }
}
