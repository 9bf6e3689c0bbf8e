/*
 * Runs the sign-in screen: the user enters by email verification, Google, Facebook or a hidden
 * email/password dialog, and server checks then pick the next screen. Each entry point sends a
 * UserViewModel or PropertyViewModel request and sets waitingForResponse. The LiveData observers
 * added in setObserve act on a result only while that flag is set, clear it, and pass control to
 * handleSignInStep, which dispatches on SetupStep to the next request or to a navigation call. The
 * social path runs main-user check, then create or fetch the user, then routes by stored role:
 * hosts through subscription, token and property checks, guests through a reservation check.
 * Observers are added in onResume and removed in onPause, and onStart signs out of Firebase,
 * Google and Facebook whenever the screen becomes visible.
 */
package com.evsato.premo.signIn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.evsato.premo.R.id as ViewIds
import app.core.BaseActivity
import app.actions.SignAction
import app.dialog.EmailPasswordDialogFragment
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.type.SetupStep
import app.data.type.UserRole
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import login.provider.LoginManager
import app.ui.util.AppUtils
import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateSendVerificationEmailBodyModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphCardView
import java.util.regex.Pattern

class SignInActivity : BaseActivity() {
    // 클래스 멤버 변수 선언
    //ViewModel
    // 사용자 관련 ViewModel
    private val authViewModel: UserViewModel by viewModel() // 사용자 인증 ViewModel
    // 프로퍼티 관련 ViewModel
    private val propertyViewModel: PropertyViewModel by viewModel() // 프로퍼티 ViewModel
    /**
     * Assigned in onCreate and used only in onStart to sign out, which the lifecycle order
     * guarantees comes after onCreate.
     */
    private lateinit var mAuth: FirebaseAuth // Firebase 인증 객체

    //String
    private val logTag = SignInActivity::class.java.simpleName // 로그 태그 (디버깅용)
    /**
     * Address for the email flow. It is set from the input box when the action button is tapped,
     * or from the Google login result, and then sent in the verification request and passed to the
     * sign-up or email-sent screen.
     */
    private var email: String = ""
    private var savedInput: String = ""
    /**
     * Filled from the getUser payload and empty until then; this value is what the PROPERTY and
     * GUEST_RESERVATION steps send.
     */
    private var userId: String = ""
    //Boolean
    private var waitingForResponse: Boolean = false // API 응답 대기 상태
    //Int
    private var leftTapCount: Int = 0
    /**
     * Together with leftTapCount, each counter must exceed 3 (four taps on both buttons) before
     * the email/password dialog opens. After that, every further tap on either button opens it
     * again until Cancel resets both.
     */
    private var rightTapCount: Int = 0
    private var lastUserType: Int = 0 // 사용자 타입 (HOST, GUEST 등)
    //etc
    private var properties: ArrayList<PropertyModel> = ArrayList()

    /**
     * 사용자 이메일 존재 확인을 위한 API 요청
     * @param email 확인할 이메일 주소
     */
    private fun checkEmailExists(email: String) {
        // Set before the request so the checkEmailResult observer accepts the reply; observers
        // ignore any result that arrives while this is false.
        waitingForResponse = true
        showKeyboardLog("Observe checkExistUserEmail::" +
                "reqCheckExistUserEmail::email:$email")

        showProgress(this)
        authViewModel.checkExistUserEmail(email)
    }

    /**
     * 메인 사용자 존재 여부 확인을 위한 API 요청
     */
    private fun checkExistUserMain() {
        waitingForResponse = true
        showProgress(this)

        // The reply lands in checkMainResult: SUCCESS fetches the user, NOT_FOUND creates one, and
        // an update code shows the update dialog.
        authViewModel.checkExistUserMain()
    }

    /**
     * 게스트 예약 정보 조회를 위한 API 요청
     * @param userID 사용자 ID
     */
    private fun checkGuestReservation(userID: String) {
        waitingForResponse = true
        showKeyboardLog("Observe checkGuestReservation::" +
                "reqGetGuestReservation::userId:$userID")

        // No progress dialog is shown for this request. The reply in guestReservationResult leads
        // to COMPLETE_GUEST when reservations exist and to CALL_GUEST_ACTIVATION otherwise,
        // including on any non-success code.
        authViewModel.getGuestReservation(userID)
    }

    /**
     * Airbnb 토큰 보유 여부 확인
     * 토큰이 있거나 개발용 계정이면 PROPERTY 단계로 이동
     * 그 외에는 CALL_PROPERTY 단계로 이동
     */
    private fun checkAirbnbProperty() {
        // Reads the cached user with !!, so this step assumes CacheStore.currentUser is filled
        // before HAS_AIRBNB_TOKEN is reached.
        val user = CacheStore.currentUser!!
        if (user.hasAirBnBAccessToken) {
            handleSignInStep(SetupStep.PROPERTY)
        }
        else {
            // A fixed developer account also takes the PROPERTY path without holding a token.
            if (user.account == "developer@mail.example") {
                handleSignInStep(SetupStep.PROPERTY)
            }
            else {
                handleSignInStep(SetupStep.CALL_PROPERTY)
            }
        }
    }
    
    /**
     * 구독 상태 확인
     * 구독 중이면 Airbnb 토큰 확인으로 이동
     * 아니면 사용자 유형 선택 화면으로 이동
     */
    private fun checkSubscription() {
        // Reached only for HOST users through HAS_SUBSCRIPTION; hasSubscription treats a missing
        // cached user as not subscribed.
        if (hasSubscription())
            handleSignInStep(SetupStep.HAS_AIRBNB_TOKEN)
        else {
            openSelectUserType()
        }
    }
    /**
     * 프로퍼티 사용자 확인을 위한 API 요청
     * @param userID 사용자 ID
     */
    private fun checkPropertyUser(userID: String) {
        waitingForResponse = true
        showKeyboardLog("Observe checkProperty::reqGetPropertyUser::userId:$userID")

        // The result arrives in propertyGetResult. A non-empty list completes host sign-in, and
        // anything else sends the user to the Airbnb link step.
        propertyViewModel.fetchPropertyUser(userID)
    }

    /**
     * Intent로 전달된 Toast 메시지 처리
     * "toastMsg" 키로 전달된 메시지가 있으면 회색 실패 아이콘과 함께 표시
     */
    private fun handleIntentToastMessage() {
        // The extra is put by startWithToast; without it nothing is shown.
        if (intent.hasExtra("toastMsg")) {
            val toastMsg = intent.getStringExtra("toastMsg")
            showMessage(R.drawable.ic_fail_gray, toastMsg.toString())
        }
    }

    /**
     * 사용자 타입에 따른 적절한 화면으로 라우팅
     * - HOST(주인): 구독 상태 확인으로 이동
     * - GUEST(손님): 게스트 예약 확인으로 이동
     * - 기타: 사용자 유형 선택 화면으로 이동
     * @param lastUserType 마지막 사용자 타입 (Int)
     */
    private fun moveUserTypeActivity(lastUserType: Int) {
        showKeyboardLog("Observe checkUserType::lastUserType:$lastUserType")

        // Any role other than HOST or GUEST, including the default 0 before a user is fetched,
        // goes to user type selection.
        if (lastUserType == UserRole.HOST.value) {
            // Example: a fetched lastUserType equal to UserRole.HOST.value goes to
            // HAS_SUBSCRIPTION, then to HAS_AIRBNB_TOKEN if subscribed, then to PROPERTY or
            // CALL_PROPERTY.
            handleSignInStep(SetupStep.HAS_SUBSCRIPTION)
        }
        else if (lastUserType == UserRole.GUEST.value) {
            handleSignInStep(SetupStep.GUEST_RESERVATION)
        }
        else {
            openSelectUserType()
        }
    }

    /**
     * 새 사용자 계정 생성
     */
    private fun createUser() {
        // No progress dialog is shown here. On a SUCCESS code the createUserResult observer opens
        // user type selection directly, without fetching the new user.
        waitingForResponse = true

        val userCreateBodyModel = UserCreateBodyModel()
        // The body is sent with a null name and no other field set here.
        userCreateBodyModel.name = null

        showKeyboardLog("Observe createUser::name:${userCreateBodyModel.name}")
        authViewModel.createUser(userCreateBodyModel)
    }

    /**
     * 사용자 정보 조회 (인증 성공 후)
     * 기존 사용자의 상세 정보를 가져옴
     */
    private fun fetchUsers() {
        waitingForResponse = true

        showProgress(this)
        // The reply arrives in getUserResult; a non-empty payload sets userId and lastUserType and
        // moves on to USER_TYPE.
        authViewModel.getUser()
    }


    /**
     * 사용자 구독 상태 확인
     * 캐시된 사용자 정보에서 구독 상태를 조회하여 Boolean 값 반환
     * @return 구독 상태 (true: 구독 중, false: 미구독)
     */
    private fun hasSubscription(): Boolean {
        // Null-safe: returns false when no user is cached or its flag is null.
        return (CacheStore.currentUser?.hasSubscription) ?: false
    }

    /**
     * 이메일 입력 필드 설정 및 상호작용 처리
     * EditText 포커스, 텍스트 변경, 키보드 액션 등을 처리
     */
    private fun setupEmailInput() {
        val editEmail = findViewById<EditText>(ViewIds.edit_inputText)
        
        // 포커스 변경 리스너 설정
        editEmail.onFocusChangeListener = View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (hasFocus) {
                // On focus gain the hint is cleared, the card gets the tiger stroke, the tv_hint
                // label is shown, and the clear button appears only if text is present.
                editEmail.hint = ""
                findViewById<NeumorphCardView>(ViewIds.card_inputText).setBackgroundColor(ContextCompat.getColor(this, R.color.ghostWhite_def))
                findViewById<NeumorphCardView>(ViewIds.card_inputText).strokeColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.premoTiger))
                if (editEmail.text.isNotEmpty()) findViewById<ImageButton>(ViewIds.btn_textClear).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_hint).visibility = View.VISIBLE
                // The action button state is also set on focus, because the text watcher fires
                // only when the text changes.
                if (editEmail.text.isNotEmpty()) enableActionButton() else disableActionButton() }
            else {
                // On focus loss the hint and neutral colours come back, the clear button and label
                // are hidden, and the action button gets the disabled images; its enabled flag is
                // not touched here.
                editEmail.hint = getString(R.string.enter_your_email)
                findViewById<NeumorphCardView>(ViewIds.card_inputText).setBackgroundColor(ContextCompat.getColor(this, R.color.background_def))
                findViewById<NeumorphCardView>(ViewIds.card_inputText).strokeColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.middleGray_def))
                findViewById<ImageButton>(ViewIds.actionBtn).setBackgroundResource(R.drawable.email_action_disabled)
                findViewById<ImageButton>(ViewIds.actionBtn).setImageResource(R.drawable.ic_union_disable)
                findViewById<ImageButton>(ViewIds.btn_textClear).visibility = View.INVISIBLE
                findViewById<TextView>(ViewIds.tv_hint).visibility = View.GONE }
        }
        
        // 텍스트 변경 리스너 설정
        editEmail.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Every edit toggles both the action button and the clear button. For example,
                // tapping btn_textClear empties the box and so disables sending.
                if (editable.isNotEmpty()) {
                    enableActionButton()
                    findViewById<ImageButton>(ViewIds.btn_textClear).visibility = View.VISIBLE
                }
                else {
                    disableActionButton()
                    findViewById<ImageButton>(ViewIds.btn_textClear).visibility = View.INVISIBLE
                }
            }
        })
        
        // 키보드 액션 리스너 설정
        editEmail.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.lazyInstance.hideKeyboard(this)
                true
            } else {
                false
            }
        }
    }

    /**
     * 개인정보 처리방침 및 서비스 약관 링크 설정
     * TextView에 클릭 가능한 링크 추가
     */
    private fun setupPolicyLinks() {
        // The filter returns an empty string, so each link's URL is just the scheme string passed
        // below, not the matched text.
        val transformFilter = Linkify.TransformFilter { _, _ -> "" }
        // The localized label is compiled as a regex, so the link covers wherever that text
        // appears in tv_terms; regex metacharacters in the string would change what matches.
        val policyPattern = Pattern.compile(getString(R.string.privacy_policy))
        val tos = Pattern.compile(getString(R.string.terms_of_service))
        Linkify.addLinks(findViewById<TextView>(ViewIds.tv_terms), policyPattern, "privacy_premo://policy", null, transformFilter)
        Linkify.addLinks(findViewById<TextView>(ViewIds.tv_terms), tos, "terms_premo://service", null, transformFilter)
        findViewById<TextView>(ViewIds.tv_terms).setLinkTextColor(ContextCompat.getColor(this, R.color.dodgerBlue))
    }

    /**
     * ViewModel LiveData 옵저버 제거
     * onPause에서 호출
     */
    private fun removeObservers() {
        (authViewModel.createUserResult).removeObservers(this)
        (authViewModel.getUserResult).removeObservers(this)
        (authViewModel.checkMainResult).removeObservers(this)
        (authViewModel.checkEmailResult).removeObservers(this)
        (authViewModel.sendVerificationResult).removeObservers(this)
        (authViewModel.guestReservationResult).removeObservers(this)
        (authViewModel.failureResult).removeObservers(this)

        (propertyViewModel.propertyGetResult).removeObservers(this)
        (propertyViewModel.responseFailedResult).removeObservers(this)
    }

    /**
     * 인증 이메일 전송 API 요청
     * @param body 이메일 전송 요청 모델
     */
    private fun sendVerificationEmailRequest(body: UserCreateSendVerificationEmailBodyModel) {
        showKeyboardLog("Observe reqSendVerificationEmail::" +
                "reqSendVerificationEmail::emailType:${body.emailType} email:${body.email}" +
                "languageCode:${body.languageCode}")

        waitingForResponse = true

        showProgress(this)
        // The reply arrives in sendVerificationResult, where success hides the keyboard and opens
        // the email-sent screen after a delay.
        authViewModel.sendVerificationEmail(body)
    }

    /**
     * 인증 이메일 전송 요청 생성 및 전송
     * 저장된 이메일 주소로 인증 이메일 전송
     */
    private fun emailVerificationSend() {
        // Built from the saved email and the app language code, with SignAction.SIGN_IN as its
        // email type.
        val body = UserCreateSendVerificationEmailBodyModel()
        body.email = email
        body.languageCode = AppUtils.lazyInstance.getLanguageCode()
        body.emailType = SignAction.SIGN_IN.value
        
        sendVerificationEmailRequest(body)
    }

    /**
     * ViewModel LiveData 관찰 시작
     * 각 ViewModel의 응답을 처리하는 콜백 설정
     */
    private fun setObserve() {
        // Every user observer follows one pattern: log, act only if waitingForResponse is true,
        // and clear it first so a second delivery is ignored. LiveData redelivers its last value
        // when observed again in onResume, and onResume resets the flag beforehand, so a stale
        // result from an earlier attempt does not navigate again.
        authViewModel.createUserResult.observe(this, Observer {
            if (it != null) {
                showKeyboardLog("Observe userCreateLiveData:: ${waitingForResponse} " +
                        "${it.result.code} ${it.result.msg}")

                if (waitingForResponse) {
                    waitingForResponse = false
                    // Any other code ends the flow here without navigating.
                    if (it.result.code == ResultCode.SUCCESS.value) {
                        openSelectUserType()
                    }
                }
            }
        })

        authViewModel.getUserResult.observe(this, Observer {
            if (it != null) {
                showKeyboardLog("Observe userGetLiveData:: ${waitingForResponse} " +
                        "${it.result.code} ${it.result.msg}")

                if (waitingForResponse) {
                    waitingForResponse = false
                    if (it.result.code == ResultCode.SUCCESS.value) {
                        // Each payload entry overwrites userId and lastUserType, so with two users
                        // the second one's id and type are kept.
                        it.payload?.forEach { data ->
                            userId = data.id
                            lastUserType = data.lastUserType
                        }

                        // A null or empty payload stops the flow here without navigating.
                        if (it.payload != null && it.payload!!.isNotEmpty()) {
                            handleSignInStep(SetupStep.USER_TYPE)
                        }
                    }
                }
            }
        })

        authViewModel.checkEmailResult.observe(this, Observer {
            if (it != null) {
                showKeyboardLog("Observe userExistEmailLiveData::${waitingForResponse} " +
                    "${it.result.code} ${it.result.msg}") //check duplicate

                if (waitingForResponse) {
                    waitingForResponse = false

                    val code = it.result.code
                    // SUCCESS chains straight into the verification mail request; NOT_FOUND opens
                    // SignUpActivity with the same address and closes the progress dialog.
                    if (code == ResultCode.SUCCESS.value) {
                        emailVerificationSend()
                    }
                    else if(code == ResultCode.NOT_FOUND.value) {   // NOT FOUND
                        waitingForResponse = false
                        SignUpActivity.LAUNCHER.start(this, email)
                        dismissDialog()
                    }
                    else if(code == ResultCode.APP_NEEDS_TO_UPDATED.value) {
                        // Any other code falls through with no action.
                        showUpdateDialog()
                    }
                }
            }
        })

        authViewModel.sendVerificationResult.observe(this, Observer {
            if (it != null) {
                showKeyboardLog("Observe userSendVerificationEmailData::${waitingForResponse} " +
                        "${it.result.code} ${it.result.msg}")

                if (waitingForResponse) {
                    waitingForResponse = false

                    if (it.result.code == ResultCode.SUCCESS.value) {
                        AppUtils.lazyInstance.hideKeyboard(this)

                        // Runs on the main thread after 1500 ms, then opens the email-sent screen
                        // and dismisses the progress dialog. The coroutine is in GlobalScope, not
                        // tied to this activity, so it still fires if the screen pauses in
                        // between.
                        GlobalScope.launch(Dispatchers.Main) {
                            delay(1500)
                            SignInEmailSendActivity.LAUNCHER.start(this@SignInActivity, email)
                            dismissDialog()
                        }
                    }
                }
            }
        })

        authViewModel.checkMainResult.observe(this, Observer {
            if (it != null) {
                showKeyboardLog("Observe userExistMainLiveData::${waitingForResponse} " +
                        "${it.result.code} ${it.result.msg}")

                if (waitingForResponse) {
                    waitingForResponse = false

                    val code = it.result.code
                    // An existing main user is fetched. A missing one is created and then goes
                    // straight to user type selection.
                    if (code == ResultCode.SUCCESS.value) {
                        fetchUsers()
                    }
                    else if(code == ResultCode.NOT_FOUND.value) {
                        createUser()
                    }
                    else if(code == ResultCode.APP_NEEDS_TO_UPDATED.value) {
                        showUpdateDialog()
                    }
                }
            }
        })

        authViewModel.guestReservationResult.observe(this, Observer {
            if (it != null) {
                showKeyboardLog("Observe userGuestReservationLiveData::${waitingForResponse} " +
                        "${it.result.code} ${it.result.msg}")

                if (waitingForResponse) {
                    waitingForResponse = false

                    // Only a successful, non-empty reservation list completes guest sign-in;
                    // empty, null or failed replies all go to guest activation.
                    if (it.result.code == ResultCode.SUCCESS.value) {
                        if (it.payload != null && it.payload!!.isNotEmpty()) {
                            handleSignInStep(SetupStep.COMPLETE_GUEST)
                        }
                        else {
                            handleSignInStep(SetupStep.CALL_GUEST_ACTIVATION)
                        }
                    }
                    else {
                        handleSignInStep(SetupStep.CALL_GUEST_ACTIVATION)
                    }
                }
            }
        })

        // Failure replies only log and dismiss the progress dialog. waitingForResponse stays set,
        // so a later success for the same request can still be handled.
        authViewModel.failureResult.observe(this, Observer {
            if (it != null) {
                showKeyboardLog("Observe userViewModel.responseFailedModel::" +
                        it.apiType + " " + it.statusCode + " " + it.message +
                        " error:" + it.error + " errorMessage:" + it.errorMessage +
                        " apiName:" + it.apiName)
            }
            // Runs even when the delivered value is null.
            dismissDialog()
        })

        propertyViewModel.propertyGetResult.observe(this, Observer {
            showKeyboardLog("Observe propertyGetLiveData::${waitingForResponse} " +
                    "${it.result.code} ${it.result.msg}")

            if (waitingForResponse) {
                waitingForResponse = false

                if (it.result.code == ResultCode.SUCCESS.value) {
                    if (it.payload != null && it.payload!!.isNotEmpty()) {
                        // The list is replaced, not appended to, so repeated property checks keep
                        // a single copy.
                        properties.clear()
                        properties.addAll(it.payload!!)
                        handleSignInStep(SetupStep.COMPLETE_HOST)
                    }
                    else {
                        handleSignInStep(SetupStep.CALL_PROPERTY)
                    }
                }
                else {
                    handleSignInStep(SetupStep.CALL_PROPERTY)
                }
            }
        })

        // Like failureResult, this only logs and closes the progress dialog without changing the
        // flow state.
        propertyViewModel.responseFailedResult.observe(this, Observer {
            showKeyboardLog("Observe propertyViewModel.responseFailedLiveData::" +
                    it.apiType + " " + it.statusCode + " " +
                    it.message)
            dismissDialog()
        })
    }

    /**
     * 로그인/회원가입 프로세스의 단계별 처리
     * @param checkStep 현재 처리할 단계 타입
     */
    private fun handleSignInStep(checkStep: SetupStep) {
        // Snapshots the fields so the whole dispatch uses one pair of values.
        val userId = this.userId
        val lastUserType = this.lastUserType
        showKeyboardLog("Observe signInCheckStep::lastUserType:$lastUserType checkStep:$checkStep")

        // Each branch either sends the next request, whose observer calls back into this method,
        // or leaves for another screen; any step not listed does nothing.
        when (checkStep) {
            // 사용자 타입에 따른 화면 이동 (HOST/GUEST)
            SetupStep.USER_TYPE -> moveUserTypeActivity(lastUserType)
            SetupStep.HAS_SUBSCRIPTION -> checkSubscription()
            SetupStep.HAS_AIRBNB_TOKEN -> checkAirbnbProperty()
            SetupStep.PROPERTY -> checkPropertyUser(userId)
            SetupStep.GUEST_RESERVATION -> checkGuestReservation(userId)
            SetupStep.CALL_PROPERTY -> openLinkWithAirbnb()
            SetupStep.CALL_Z_WAVE_HUB -> openHardwareTime()
            SetupStep.CALL_GUEST_ACTIVATION -> navigateWelcomeGuest()
            SetupStep.COMPLETE_HOST -> openMain()
            SetupStep.COMPLETE_GUEST -> openGuestMain()
            else -> {}
        }
    }

    /**
     * 액티비티 생성 시 초기화
     * - 레이아웃 설정
     * - Firebase 인증 초기화
     * - UI 컴포넌트 설정
     * - 캐시 상태 초기화
     * @param savedInstanceState 이전 상태 복원 데이터 (configuration 변경 시)
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sign_in)
        mAuth = FirebaseAuth.getInstance()

        showKeyboardLog("$logTag::onCreate()")

        setupViews()
        setupEmailInput()

        handleIntentToastMessage()

        // Resets CacheStore's loaded flag each time the screen is created.
        CacheStore.setLoaded(false)
    }

    /**
     * Google/Facebook 로그인 결과 처리
     * @param requestCode 요청 코드 (200: Google 로그인)
     * @param resultCode 결과 코드
     * @param data 로그인 결과 데이터
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; results with any other code from either provider are dropped.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 200 is treated as Google sign-in; every other request code goes to
                // the Facebook handler.
                200 -> {
                    LoginManager.onGoogleActivityResult(requestCode, resultCode, data, object : LoginManager.LoginResultListener {
                        override fun onLoginSuccess(token: String, email: String) {
                            showKeyboardLog("$logTag::onActivityResult::reqCheckExistUserMain")
                            // Stores the Google account address for the later email-based steps,
                            // then starts the main-user check.
                            this@SignInActivity.email = email
                            showKeyboardLog("signInGoogleOnActivityResul -> $waitingForResponse " +
                                    "${this@SignInActivity.email} $email")
                            checkExistUserMain()
                        }

                        override fun onLoginFailure() {
                        }
                    })
                }
                else -> {
                    LoginManager.onFacebookActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * UI 컴포넌트 설정 및 클릭 리스너 등록
     * - 각 화면별 타입 설정 (구글 로그인, 페이스북 로그인, 텍스트 스타일링)
     * - 버튼 클릭 리스너 설정
     * - 숨겨진 관리자 기능 설정 (좌우 버튼을 각각 4번 이상 클릭)
     * - 키보드 제어 설정
     */
    private fun setupViews() {
        val signInActivity = this@SignInActivity

        findViewById<View>(ViewIds.layout_googleSignIn).findViewById<AppCompatImageView>(ViewIds.iv_icon).setImageResource(R.drawable.ic_google)
        findViewById<View>(ViewIds.layout_googleSignIn).findViewById<TextView>(ViewIds.tv_textMessage).text = getString(R.string.sign_in_google)
        // Nothing is done in this listener; this class handles the Google result in
        // onActivityResult.
        findViewById<View>(ViewIds.layout_googleSignIn).setOnClickListener {
            waitingForResponse = false
            LoginManager.signInWithGoogle(signInActivity, getString(R.string.default_web_client_id), object : LoginManager.LoginResultListener {
                override fun onLoginSuccess(token: String, email: String) {}
                override fun onLoginFailure() {}
            })
        }
        showProgress(signInActivity)

        // Inside run the receiver is the Facebook layout, so findViewById searches only its
        // children and the click listener is set on that layout. waitingForResponse is reset once
        // at setup, not on each click.
        findViewById<View>(ViewIds.layout_facebookSignIn).run {
            waitingForResponse = false
            findViewById<AppCompatImageView>(ViewIds.iv_icon).setImageResource(R.drawable.ic_facebook)
            findViewById<TextView>(ViewIds.tv_textMessage).text = getString(R.string.continue_with_facebook)
            setOnClickListener {
                LoginManager.signInWithFacebook(signInActivity, object : LoginManager.LoginResultListener {
                    override fun onLoginSuccess(token: String, email: String) {
                        // Facebook success skips the email field and goes straight to the
                        // main-user check.
                        waitingForResponse = true
                        checkExistUserMain()
                    }
                    override fun onLoginFailure() {
                        showRegisterFailToast()
                    }
                })
            }
        }
        mediumTwoWords(findViewById<TextView>(ViewIds.tv_subtitle), getString(R.string.login), getString(R.string.signup))
        highlightWordTiger(findViewById<TextView>(ViewIds.tv_title), getString(R.string.premo))
        setupPolicyLinks()

        // Both hidden buttons share one rule: count the tap, then open the dialog if both counters
        // are above 3. Example: four left taps and then four right taps open it on the fourth
        // right tap.
        fun leftHiddenAction() {
            leftTapCount += 1
            if (leftTapCount > 3 && rightTapCount > 3) {
                val dialog = EmailPasswordDialogFragment.create()
                dialog.show(supportFragmentManager, "emailPasswordDialogFragment")
                // Any content other than "Cancel" starts the main-user check, and in that case the
                // counters stay above 3.
                dialog.setContentListener { content ->
                    if (content == "Cancel") {
                        leftTapCount = 0
                        rightTapCount = 0 }
                    else { checkExistUserMain() }
                }
            }
        }

        fun rightHiddenAction() {
            rightTapCount += 1
            if (leftTapCount > 3 && rightTapCount > 3) {
                val dialog = EmailPasswordDialogFragment.create()
                dialog.show(supportFragmentManager, "emailPasswordDialogFragment")
                dialog.setContentListener { content ->
                    if (content == "Cancel") {
                        leftTapCount = 0
                        rightTapCount = 0 }
                    else { checkExistUserMain() }
                }
            }
        }
        findViewById<Button>(ViewIds.leftBtn).setOneClickListener { leftHiddenAction() }
        findViewById<Button>(ViewIds.rightBtn).setOneClickListener { rightHiddenAction() }

        findViewById<ImageButton>(ViewIds.actionBtn).setOneClickListener {
            // The address is read only when the button is tapped. Empty input does nothing, an
            // invalid address shows a toast, and a valid one starts the existence check.
            email = findViewById<EditText>(ViewIds.edit_inputText).text.toString()
            if (email.isNotEmpty()) {
                if (!AppUtils.lazyInstance.isValidEmail(email)) showInvalidAddressToast()
                else {
                    waitingForResponse = true
                    checkEmailExists(email)
                } }
        }

        findViewById<ImageButton>(ViewIds.btn_textClear).setOneClickListener {
            // Setting empty text triggers afterTextChanged, which disables the action button and
            // hides this clear button.
            findViewById<EditText>(ViewIds.edit_inputText).setText("")
        }

        // Tapping anywhere on the background hides the keyboard for the email field.
        findViewById<ConstraintLayout>(ViewIds.background).setOneClickListener {
            hideKeyboard(findViewById<EditText>(ViewIds.edit_inputText))
        }

        findViewById<EditText>(ViewIds.edit_inputText).setOneClickListener {
            showKeyboard(findViewById<EditText>(ViewIds.edit_inputText))
        }
    }

    /**
     * Shown when Facebook sign-in reports failure.
     */
    fun showRegisterFailToast() {
        showMessage( R.drawable.ic_email_img, getString(R.string.toast_signin_fail_in_register))
    }

    private fun showInvalidAddressToast() {
        showMessage( R.drawable.ic_email_img, getString(R.string.toast_signin_fail_in_address))
    }

    /**
     * Sets both the enabled state and the disabled images; the focus listener and the text watcher
     * choose between this and enableActionButton.
     */
    fun disableActionButton() {
        findViewById<ImageButton>(ViewIds.actionBtn).isEnabled = false
        findViewById<ImageButton>(ViewIds.actionBtn).setBackgroundResource(R.drawable.email_action_disabled)
        findViewById<ImageButton>(ViewIds.actionBtn).setImageResource(R.drawable.ic_union_disable)
    }

    fun enableActionButton() {
        findViewById<ImageButton>(ViewIds.actionBtn).isEnabled = true
        findViewById<ImageButton>(ViewIds.actionBtn).setBackgroundResource(R.drawable.email_action_normal)
        findViewById<ImageButton>(ViewIds.actionBtn).setImageResource(R.drawable.ic_union_enable)
    }

    /**
     * SignInActivity 실행을 위한 Launcher 클래스
     * 다른 액티비티에서 SignInActivity를 시작할 때 사용
     * 로그인 화면으로 이동할 때 사용하는 편의 메서드 제공
     */
    companion object Launcher {
        /**
         * SignInActivity를 새로운 태스크로 실행
         * 기존 액티비티 스택을 모두 제거하고 새로운 태스크로 시작
         * @param context 시작할 컨텍스트
         */
        fun start(context: Context) {
            val intent = Intent(context, SignInActivity::class.java)
            // NEW_TASK lets a non-activity context start the screen, and with CLEAR_TASK the
            // existing task is cleared so sign-in becomes its only activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
        
        /**
         * SignInActivity를 Toast 메시지와 함께 실행
         * 에러 메시지나 안내 메시지를 표시하며 로그인 화면으로 이동
         * @param context 시작할 컨텍스트
         * @param toastMsg 표시할 Toast 메시지
         */
        fun startWithToast(context: Context, toastMsg: String) {
            val intent = Intent(context, SignInActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Read back by handleIntentToastMessage during onCreate.
            intent.putExtra("toastMsg", toastMsg)
            context.startActivity(intent)
        }
    }

    private fun showKeyboardLog(message: String) {
        // Writes every flow trace to Logcat at debug level under logTag.
        Log.d(logTag, message)
    }
    
    override fun onResume() {
        super.onResume()

        val editEmail = findViewById<EditText>(ViewIds.edit_inputText)
        // Clearing focus and text on each resume returns the input to its idle look and, through
        // the text watcher, disables the action button.
        editEmail.clearFocus()
        editEmail.setText("")

        // Reset before setObserve so any value redelivered when observing again is ignored.
        waitingForResponse = false

        setObserve()
    }
    
    override fun onPause() {
        super.onPause()
        // Paired with setObserve in onResume so observers are never registered twice.
        removeObservers()
    }

    override fun onStart() {
        super.onStart()
        
        waitingForResponse = false
        dismissDialog()
        // Each time the screen starts, the Firebase, Google and Facebook sessions are ended, so
        // every sign-in begins from a signed-out state.
        mAuth.signOut()
        LoginManager.signOutGoogle(this, getString(R.string.default_web_client_id))
        LoginManager.logOutFacebook()
    }

    override fun onStop() {
        super.onStop()
        // Closes any progress dialog still open once the screen is no longer visible.
        dismissDialog()
    }

}
