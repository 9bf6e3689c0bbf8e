/*
 * Drives the launch screen. It reads an incoming Firebase dynamic link and may complete an
 * email-link sign-in, then walks the user through a chain of server checks before opening the next
 * screen. Control runs from onResume into handleDynamicLink, then into either signInWithEmailLink
 * or a delayed checkSignedIn, and from there into view-model requests whose LiveData results are
 * handled in observeLiveData. Each request sets the shared waitingForResponse flag, and each
 * observer acts only while that flag is set, clearing it first. navigateTo turns a SetupStep into
 * another request, another step or a screen change, reading the cached current user each time.
 */
package com.evsato.premo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.type.SetupStep
import app.data.type.UserRole
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

/**
 * Launch screen activity. Observers are attached in onResume and removed in onPause, so every
 * resume runs the dynamic-link and sign-in checks again from the start.
 */
class SplashActivity : BaseActivity() {
    val tag: String = "SplashActivity"

    //-----------------------------------
    //  ViewModel
    //-----------------------------------
    private val userViewModel: UserViewModel by viewModel()
    private val propertyViewModel: PropertyViewModel by viewModel()
    /**
     * Each request method sets this to true, and the first observer that handles a result clears
     * it. While it is false, any result delivered to an observer is ignored, including a replayed
     * last value when observers are re-attached in onResume.
     */
    private var waitingForResponse = false
    /**
     * Set only when the existence check answers APP_NEEDS_TO_UPDATED; it stops the delayed
     * coroutine from showing progress over the update dialog.
     */
    private var appNeedsUpdate = false
    /**
     * Wall-clock markers taken in onCreate and onStop; durationSeconds is their difference in
     * seconds, e.g. 1000 and 4500 give 3.5.
     */
    private var startTimeMillis = 0L
    private var stopTimeMillis = 0L
    private var durationSeconds = 0f
    /**
     * Handle to the GlobalScope coroutine, kept so onDestroy can cancel it, because GlobalScope is
     * not tied to the activity lifecycle.
     */
    private var delayedProgressJob: Job? = null

    //-----------------------------------
    //  FIREBASE
    //-----------------------------------
    private var firebaseAuth: FirebaseAuth? = null
    /**
     * Filled with the host's properties when the property request returns a non-empty list,
     * replacing any earlier contents.
     */
    private var propertyList: ArrayList<PropertyModel> = ArrayList()

    //-----------------------------------
    //  VALUES
    //-----------------------------------
    private var continueUrl: String = ""
    private var deepLinkValue: String = ""
    private var pendingEmail: String = ""
    private var pendingLinkKey: String = ""

    //-----------------------------------
    //  METHOD : SET TIMEOUT
    //-----------------------------------
    private fun startDelayedNavigation() {
        // Only starts the coroutine that shows a progress indicator after 3000 ms; the navigation
        // itself happens in navigateTo and the observers.
        launchDelayedNavigation()
    }

    //================================================
    // ## USER ##
    //================================================
    private fun requestUserExistCheck() {
        // Marks a pending response so the checkMainResult observer acts on the answer: SUCCESS
        // fetches the user, NOT_FOUND creates one, and APP_NEEDS_TO_UPDATED shows the update
        // dialog.
        waitingForResponse = true
        val tag = tag + "::checkExistUserMain()"
        userViewModel.checkExistUserMain()
    }

    //================================================
    // ## GUEST ##
    //================================================
    private fun requestGuestReservation(userId: String) {
        // The result goes to the guestReservationResult observer, which picks COMPLETE_GUEST when
        // reservations exist and CALL_GUEST_ACTIVATION otherwise, including on a non-success code.
        waitingForResponse = true
        userViewModel.getGuestReservation(userId)
    }

    //================================================
    // ## AIR BNB - STEP3 보유 AIR BNB Token 여부 ##
    //================================================
    private fun routeHasAirbnbToken() {
        // Requires a cached current user; the !! throws if CacheStore has none. With a stored
        // Airbnb access token the flow moves on to loading properties, and the final branch opens
        // the Airbnb link step.
        val userModel = CacheStore.getCurrentUser()!!
        if (userModel.hasAirBnBAccessToken) {
            navigateTo(SetupStep.PROPERTY)
        } else if (userModel.account == "dev_ios@vendor.example") {
            navigateTo(SetupStep.PROPERTY)
        } else {
            navigateTo(SetupStep.CALL_PROPERTY)
        }
    }

    /**
     * Host branch: a subscriber continues to the Airbnb token check, and anyone else goes back to
     * choosing a user type. hasSubscription also requires a cached user.
     */
    private fun routeSubscriptionCheck() {
        if (hasSubscription()) {
            navigateTo(SetupStep.HAS_AIRBNB_TOKEN)
        } else {
            openSelectUserType()
        }
    }

    //================================================
    // ## PROPERTY ##
    //================================================
    private fun requestPropertyList(userId: String) {
        // Handled by the propertyGetResult observer, or by responseFailedResult on network
        // failure, which sends the user to sign-in.
        waitingForResponse = true
        propertyViewModel.fetchPropertyUser(userId)
    }

    /**
     * Compares the stored lastUserType against the role values: HOST leads to the subscription
     * check, GUEST to the reservation request, and any other value to the user-type chooser.
     */
    private fun routeByUserType(lastUserType: Int) {
        if (lastUserType == UserRole.HOST.value) {
            navigateTo(SetupStep.HAS_SUBSCRIPTION)
        } else if (lastUserType == UserRole.GUEST.value) {
            navigateTo(SetupStep.GUEST_RESERVATION)
        } else {
            openSelectUserType()
        }
    }

    //-----------------------------------
    //  METHOD : DELAYED PROGRESS (coroutine)
    //-----------------------------------
    private fun launchDelayedNavigation() {
        // Runs on the main thread because showProgress touches the UI. The delay is cancellable,
        // so cancelling the job in onDestroy before 3000 ms elapse skips the progress entirely.
        delayedProgressJob = GlobalScope.launch(Dispatchers.Main) {
            val tag = tag

            delay(3000L)
            // Rechecks cancellation after the delay. appNeedsUpdate keeps progress hidden once the
            // update dialog has been shown.
            if (isActive && !appNeedsUpdate) {
                showProgress(this@SplashActivity)
            }
        }
    }

    //================================================
    // ## .auth ##
    //================================================
    private fun requestCreateUser() {
        // The createUserResult observer moves on to the user-type chooser only on SUCCESS; any
        // other code just clears the flag, and the flow stops there.
        waitingForResponse = true

        // The body is sent with a null name; no other fields are set here.
        val createBodyModel = UserCreateBodyModel()
        createBodyModel.name = null
        val tag = "createUser -> name : ${createBodyModel.name}"

        userViewModel.createUser(createBodyModel)
    }

    private fun signInWithEmailLink() {
        // The full intent data URI is treated as the email sign-in link. continueUrl, taken from
        // the dynamic link, is passed as the first argument of signInWithEmailLink, the email.
        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        val deepLink = intent.data.toString()

        // If the intent data is not an email sign-in link, no request is made here, and
        // handleDynamicLink has already skipped the delayed sign-in check for this path.
        if (auth.isSignInWithEmailLink(deepLink)) {
            auth.signInWithEmailLink(continueUrl, deepLink)
                .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        // A failed task does nothing in this listener; navigation for that case
                        // happens in the failure listener below.
                        if (task.isSuccessful) {
                            waitingForResponse = true
                            val authResult: AuthResult = task.result
                            // A missing additionalUserInfo counts as an existing user, so the flow
                            // falls to the existence check rather than creating an account.
                            val isNewUser = authResult.additionalUserInfo?.isNewUser ?: false
                            if (isNewUser) requestCreateUser()
                            else requestUserExistCheck()

                            val tag = tag
                            var message =
                                "firebaseSignInWithEmailLink -> isNewUser=${authResult}.additionalUserInfo?.isNewUser"
                            message =
                                "firebaseSignInWithEmailLink -> isNewUser=${authResult}.additionalUserInfo?.isNewUser"

                        } else {
                            val tag = tag
                            task.exception
                        }
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        val tag = tag
                        var message = "Error signing in with email link addOnFailureListener : ${e.message}"
                        message = "Error signing in with email link addOnFailureListener : ${e.message}"
                        // Any sign-in failure ends on the sign-in screen with the
                        // email-verification failure message.
                        navigateSignIn(getString(R.string.toast_signin_fail_verify_email))
                    }
                })
        }
    }

    //-----------------------------------
    //  METHOD : DYNAMIC LINK
    //-----------------------------------
    private fun handleDynamicLink() {
        val message = "${tag}::getDynamicLink() "
        waitingForResponse = false

        // The listeners are registered with the activity, so they are dropped if the activity
        // stops before the task completes.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(
                this,
                object : OnSuccessListener<PendingDynamicLinkData?> {
                    override fun onSuccess(data: PendingDynamicLinkData?) {
                        val deepLink: Uri? = data?.link
                        val message = "${tag}::getDynamicLink() -> deepLink : ${deepLink} "

                        var hasDynamicPath = false

                        // Only a link with a host is inspected. A null result, or a link without a
                        // host, goes straight to the delayed sign-in check.
                        if (deepLink != null && deepLink.host != null) {
                            for (key in deepLink.queryParameterNames) {
                                val tag = tag
                                val message = "${key}=${deepLink.getQueryParameter(key)}"
                                // getQueryParameter decodes '+' as a space, so spaces are turned
                                // back into '+' before parsing. The !! relies on the key coming
                                // from the link's own parameter names.
                                val queryParameter: String = deepLink.getQueryParameter(key)!!
                                val value: String = queryParameter.replace(" ", "+")
                                val tag2 = "${tag}::getDynamicLink() -> key : ${key} ${value}"
                                // Takes the first '&' segment and splits it on '='. For a value
                                // "a=b&c=d" this yields ["a", "b"], and parts[1] is "b".
                                val parts = value.split("&")[0].split("=")
                                // Matching uses contains, so any key containing continueUrl
                                // qualifies. A value with no '=' fails parts.size > 1, and the
                                // loop keeps looking.
                                if (key.contains("continueUrl") && parts.size > 1) {
                                    hasDynamicPath = true
                                    // Stored in the field that signInWithEmailLink reads, so it
                                    // must be set before that call.
                                    continueUrl = parts[1]
                                    val tag3 =
                                        "${tag}::getDynamicLink()-> key:${key}\n${queryParameter}\n${value}\n${continueUrl}\n${deepLinkValue}"
                                    signInWithEmailLink()
                                    // Only the first matching parameter is used.
                                    break
                                }
                            }
                        }

                        // Without a usable continueUrl the launch follows the ordinary path: it
                        // checks the existing Firebase session after a short delay.
                        if (!hasDynamicPath) {
                            scheduleSignInCheck()
                        }
                    }
                })
            .addOnFailureListener(
                this,
                object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        var tag = tag
                        val message = "deepLink Exception : ${e.message}"
                        tag = "${tag}::exception : ${e.message}"
                        // A failed link lookup is treated the same as having no link.
                        scheduleSignInCheck()
                    }
                })
    }

    //================================================
    // ## METHOD : GET USER ##
    //================================================
    private fun fetchUserInfo() {
        // Answered by getUserResult: SUCCESS with at least one user continues to the user-type
        // step, while an empty list, a null payload or any other code goes to sign-in.
        waitingForResponse = true
        userViewModel.getUser()
    }

    //================================================
    // ## HAS SUBSCRIPTION ##
    //================================================
    private fun hasSubscription(): Boolean {
        // Requires a cached current user; the !! throws if CacheStore has none.
        val currentUser = CacheStore.getCurrentUser()!!
        return currentUser.hasSubscription
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Starting point for the duration computed in onStop.
        startTimeMillis = System.currentTimeMillis()

        startDelayedNavigation()

        // Requests the Korean language resources through Play split install. The returned task is
        // not observed, so the launch flow does not wait for it.
        val manager = SplitInstallManagerFactory.create(this)
        val builderInfo = SplitInstallRequest.newBuilder()
            .addLanguage(Locale.forLanguageTag(Locale.KOREA.language))
            .build()
        manager.startInstall(builderInfo)

        // Resets the session flag each time this screen is created.
        CacheStore.setSessionFlag(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending progress coroutine and closes any open dialog so neither outlives
        // the activity.
        delayedProgressJob?.cancel()
        dismissDialog()
    }

    override fun onPause() {
        super.onPause()
        // Paired with observeLiveData in onResume, so each resume attaches exactly one observer
        // per LiveData.
        removeObservers()
    }

    override fun onResume() {
        super.onResume()
        // Cleared before re-observing, because LiveData hands its last stored value to a newly
        // attached observer; with the flag false, that stale value is ignored.
        waitingForResponse = false

        observeLiveData()
        // Starts the whole launch flow again on every resume, not only on first creation.
        handleDynamicLink()
    }

    override fun onStop() {
        super.onStop()
        stopTimeMillis = System.currentTimeMillis()
        // Elapsed seconds since onCreate, e.g. start 1000 ms and stop 4500 ms give 3.5.
        durationSeconds = (stopTimeMillis - startTimeMillis) / 1000.0f
        val tag = "durationTime: $durationSeconds sec"
    }

    /**
     * Must cover the same LiveData fields as observeLiveData; any field left out would gain a
     * second observer on the next resume.
     */
    private fun removeObservers() {
        userViewModel.createUserResult.removeObservers(this)
        userViewModel.getUserResult.removeObservers(this)
        userViewModel.checkMainResult.removeObservers(this)
        userViewModel.guestReservationResult.removeObservers(this)
        userViewModel.failureResult.removeObservers(this)

        propertyViewModel.propertyGetResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
    }

    //================================================
    //  ## OBSERVE USER & PROPERTY ##
    //================================================
    private fun observeLiveData() {

        //-----------------------------------
        //  ## CREATE USER ##
        //-----------------------------------
        userViewModel.createUserResult.observe(this
        ) { createResponse ->
            if (createResponse != null) {
                val tag = tag
                val message =
                    "Observe userCreateLiveData::${waitingForResponse} ${createResponse.result.code} ${createResponse.result.msg}"

                // Ignores results this screen did not request. Clearing the flag first stops a
                // later duplicate emission from acting twice. A created user always goes to the
                // user-type chooser next.
                if (waitingForResponse) {
                    waitingForResponse = false
                    if (createResponse.result.code == ResultCode.SUCCESS.value) {
                        openSelectUserType()
                    }
                }
            }
        }

        //-----------------------------------
        //  ## GET USER ##
        //-----------------------------------
        userViewModel.getUserResult.observe(this
        ) { userGetResponse ->
            if (userGetResponse != null) {
                val tag = tag
                val message =
                    "Observe userGetLiveData::${waitingForResponse} ${userGetResponse.result.code} ${userGetResponse.result.msg}"

                if (waitingForResponse) {
                    waitingForResponse = false
                    if (userGetResponse.result.code == ResultCode.SUCCESS.value) {
                        val users = userGetResponse.payload
                        // A null or empty user list is handled the same way as a failed call.
                        if (users == null || users.isEmpty()) {
                            navigateSignIn()
                        } else {
                            navigateTo(SetupStep.USER_TYPE)
                        }
                    } else {
                        navigateSignIn()
                    }
                }
            }
        }

        //-----------------------------------
        //  ## CHECK USER EXIST ##
        //-----------------------------------
        userViewModel.checkMainResult.observe(this
        ) { userCheckResponse ->
            if (userCheckResponse != null) {
                val tag = tag
                val message =
                    "Observe userExistMainLiveData::${waitingForResponse} ${userCheckResponse.result.code} ${userCheckResponse.result.msg}"

                if (waitingForResponse) {
                    waitingForResponse = false

                    // Any code other than these three only clears the flag, leaving the screen
                    // where it is.
                    if (userCheckResponse.result.code == ResultCode.SUCCESS.value) {
                        fetchUserInfo()
                    } else if (userCheckResponse.result.code == ResultCode.NOT_FOUND.value) {
                        requestCreateUser()
                    } else if (userCheckResponse.result.code == ResultCode.APP_NEEDS_TO_UPDATED.value) {
                        // Set before the dialog so the delayed progress coroutine, if still
                        // pending, stays hidden.
                        appNeedsUpdate = true
                        showUpdateDialog()
                    }
                }
            }
        }

        //-----------------------------------
        //  ## GUEST RESERVATION ##
        //-----------------------------------
        userViewModel.guestReservationResult.observe(this
        ) { guestReservationResponse ->
            if (guestReservationResponse != null) {
                val tag = tag
                val message =
                    "Observe userGuestReservationLiveData::${waitingForResponse} ${guestReservationResponse.result.code} ${guestReservationResponse.result.msg}"

                if (waitingForResponse) {
                    waitingForResponse = false
                    if (guestReservationResponse.result.code == ResultCode.SUCCESS.value) {
                        val reservations = guestReservationResponse.payload
                        // No reservations and a failed lookup both lead to the guest activation
                        // welcome.
                        if (reservations == null || reservations.isEmpty()) {
                            navigateTo(SetupStep.CALL_GUEST_ACTIVATION)
                        } else {
                            navigateTo(SetupStep.COMPLETE_GUEST)
                        }
                    } else {
                        navigateTo(SetupStep.CALL_GUEST_ACTIVATION)
                    }
                }
            }
        }

        //-----------------------------------
        //  ## 네트워크 실패 ##
        //-----------------------------------
        userViewModel.failureResult.observe(this
        ) { responseFailedModel ->
            if (responseFailedModel != null) {
                val tag = tag
                val message =
                    "Observe responseFailedModel::" +
                    "${responseFailedModel.apiType} " +
                    "${responseFailedModel.statusCode} " +
                    "${responseFailedModel.message} " +
                    "error:${responseFailedModel.error} " +
                    "errorMessage:${responseFailedModel.errorMessage} " +
                    "apiName:${responseFailedModel.apiName}"

                // A network failure from any user request sends the user to sign-in, but only
                // while a response is awaited.
                if (waitingForResponse) {
                    waitingForResponse = false
                    navigateSignIn()
                }
            }
        }

        //-----------------------------------
        //  ## PROPERTY GET ##
        //-----------------------------------
        propertyViewModel.propertyGetResult.observe(this
        ) { propertyGetResponse ->
            val tag = tag
            val message =
                "Observe propertyGetLiveData::${waitingForResponse} ${propertyGetResponse.result.code} ${propertyGetResponse.result.msg}"

            if (waitingForResponse) {
                waitingForResponse = false
                if (propertyGetResponse.result.code == ResultCode.SUCCESS.value) {
                    // A non-empty list is cached in propertyList before the host main screen
                    // opens. Empty, null or failed results go to the Airbnb link step.
                    val properties = propertyGetResponse.payload
                    if (properties == null || properties.isEmpty()) {
                        //-----------------------------------
                        //  STEP : USER TYPE -> HOST
                        //  STEP : PROPERTY
                        //-----------------------------------
                        navigateTo(SetupStep.CALL_PROPERTY)
                    } else {
                        //-----------------------------------
                        //  STEP : USER TYPE -> HOST
                        //  STEP : HAS PROPERTY
                        //  STEP : COMPLETE
                        //-----------------------------------
                        propertyList.clear()
                        propertyList.addAll(properties)
                        navigateTo(SetupStep.COMPLETE_HOST)
                    }
                } else {
                    navigateTo(SetupStep.CALL_PROPERTY)
                }
            }
        }

        //-----------------------------------
        //  ## PROPERTY RESPONSE FAILED ##
        //:: 네트워크 실패 SignIn 으로
        //-----------------------------------
        propertyViewModel.responseFailedResult.observe(this
        ) { responseFailedModel ->
            val tag = tag
            val message =
                "Observe responseFailedLiveData::${responseFailedModel.apiType} ${responseFailedModel.statusCode} ${responseFailedModel.message}"

            // A failed property request ends on the sign-in screen, again only while a response is
            // awaited.
            if (waitingForResponse) {
                waitingForResponse = false
                navigateSignIn()
            }
        }
    }

    //-----------------------------------
    //  METHOD : SIGN IN CHECK
    //-----------------------------------
    private fun checkSignedIn() {
        // Set for the existence check that follows when a Firebase user exists.
        waitingForResponse = true

        // Uses Firebase's persisted session, so a user who is already signed in skips the sign-in
        // screen.
        val user = FirebaseAuth.getInstance().currentUser

        if (user == null) {
            //:: SignIn 으로 옮긴다.
            navigateSignIn()
        } else {
            requestUserExistCheck()
        }
    }

    private fun scheduleSignInCheck() {
        val tag = "$tag::signInCheckProcess"
        // Posts the check 500 ms later on the handler from getMainHandler; the !! requires that
        // handler to exist.
        getMainHandler()!!.postDelayed(
            object : Runnable {
                override fun run() {
                    checkSignedIn()
                }
            }, 500)
    }

    //================================================
    // ## NAVIGATE ##
    //================================================
    private fun navigateTo(checkStep: SetupStep) {
        // Both values are read from the cached user on every call, so each chained step sees the
        // latest cache. A missing user throws here before any branch runs.
        val userId = CacheStore.getCurrentUser()!!.id
        val lastUserType = CacheStore.getCurrentUser()!!.lastUserType

        // Each step issues a request whose observer calls back into navigateTo, routes directly to
        // another step, or opens a screen. Steps not listed fall into the empty else branch and do
        // nothing.
        when(checkStep) {
            //-----------------------------------
            //  STEP2 USER SELECT HOST OR GUEST
            //-----------------------------------
            SetupStep.USER_TYPE -> {
                routeByUserType(lastUserType)
            }

            //-----------------------------------
            //  STEP2 USER SELECT HOST OR GUEST
            //  -> [HOST] 구독 보유 여부
            //-----------------------------------
            SetupStep.HAS_SUBSCRIPTION -> {
                routeSubscriptionCheck()
            }

            //-----------------------------------
            //  STEP2 USER SELECT HOST OR GUEST
            //  -> [HOST] 구독 보유
            //  -> STEP3 보유 AIR BNB Token 여부
            //-----------------------------------
            SetupStep.HAS_AIRBNB_TOKEN -> {
                routeHasAirbnbToken()
            }

            //-----------------------------------
            //  STEP2 USER SELECT HOST OR GUEST
            //  -> [HOST] 구독 보유
            //  -> STEP3 보유 AIR BNB Token
            //  -> STEP5 PROPERTY LIST
            //-----------------------------------
            SetupStep.PROPERTY -> {
                requestPropertyList(userId)
            }

            //-----------------------------------
            //  STEP2 USER SELECT HOST OR GUEST
            //  -> [GUEST] STEP4 예약정보
            //  -> STEP5 Guest
            //-----------------------------------
            SetupStep.GUEST_RESERVATION -> {
                requestGuestReservation(userId)
            }

            //-----------------------------------
            //  STEP : LINK WITH AIR BNB
            //-----------------------------------
            SetupStep.CALL_PROPERTY -> {
                openLinkWithAirbnb()
            }



            //-----------------------------------
            //  STEP : HARDWARE
            //-----------------------------------
            SetupStep.CALL_Z_WAVE_HUB -> {
                openHardwareTime()
            }

            //-----------------------------------
            //  STEP : GUEST WELCOME FOR ACTIVATION
            //-----------------------------------
            SetupStep.CALL_GUEST_ACTIVATION -> {
                this@SplashActivity.navigateWelcomeGuest()
            }

            //-----------------------------------
            //  STEP : GO TO HOST,GUEST MAIN
            //-----------------------------------
            SetupStep.COMPLETE_HOST -> {
                openMain()
            }
            SetupStep.COMPLETE_GUEST -> {
                openGuestMain()
            }
            else -> {}
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the existing task, so the splash screen
            // restarts the flow with no activities behind it. NEW_TASK also allows starting from a
            // non-activity context.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
