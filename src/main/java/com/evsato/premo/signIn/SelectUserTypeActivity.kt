/*
 * Shows a screen where a signed-in user picks the host or guest role, saves that choice to the
 * server and then navigates based on the result. A click calls updateLastUserType, which shows
 * progress and sends the update. Observers attached in onResume react to the update, logout,
 * property-fetch and failure results, and all of them dismiss the progress dialog. The
 * userTypeSelected flag is set by a click and cleared in onResume and on failure; it gates
 * navigation so that results which LiveData replays when an observer attaches cannot route. Cached
 * user fields then decide whether a host goes to the no-account screen, to Airbnb linking or to a
 * property fetch.
 */
package com.evsato.premo.signIn

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.type.UserRole
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity
import java.util.regex.Pattern
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelectUserTypeActivity : BaseActivity() {

    val tag = "SelectUserType"

    companion object {
        /**
         * NEW_TASK combined with CLEAR_TASK makes this screen the only activity in a fresh task,
         * so tv_back has to start SignInActivity explicitly rather than rely on the back stack.
         */
        fun start(context: Context) {
            val starter = Intent(context, SelectUserTypeActivity::class.java)
            starter.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(starter)
        }
    }

    /**
     * These fields mirror the cached user and are filled by loadUserFromCache; they keep their
     * defaults when no user is cached.
     */
    private var userName = ""
    private var userAccount = ""
    private var userId = ""
    private var lastUserType = -1
    private var hasSubscription = false
    private var hasAirbnbToken = false
    /**
     * This is true only between a role click and the end of that request; observers check it so
     * that stale or replayed results do nothing.
     */
    private var userTypeSelected = false

    private val userViewModel: UserViewModel by viewModel()
    private val propertyViewModel: PropertyViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_user_type)
        setupViews()
        loadUserFromCache()
    }

    /**
     * Observers are removed here because onResume registers them again on every resume; without
     * this, each resume would add another copy of each observer.
     */
    override fun onPause() {
        super.onPause()
        removeObservers()
    }

    override fun onResume() {
        super.onResume()
        // A result that arrived while the screen was paused is replayed once the observers attach,
        // and clearing the flag first stops that replay from navigating.
        userTypeSelected = false
        observeViewModels()
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private fun setupViews() {
        // Host user type
        findViewById<View>(ViewIds.view_host).findViewById<AppCompatImageView>(ViewIds.iv_icon)
            .setImageResource(R.drawable.ic_host)
        findViewById<View>(ViewIds.view_host).findViewById<TextView>(ViewIds.tv_textMessage).text =
            getString(R.string.select_user_type_host)

        // Guest user type
        findViewById<View>(ViewIds.view_guest).findViewById<AppCompatImageView>(ViewIds.iv_icon)
            .setImageResource(R.drawable.ic_guest)
        findViewById<View>(ViewIds.view_guest).findViewById<TextView>(ViewIds.tv_textMessage).text =
            getString(R.string.select_user_type_guest)

        // The flag is set before the request is sent, so the update observer knows this result
        // comes from a click.
        findViewById<View>(ViewIds.view_host).setOneClickListener {
            userTypeSelected = true
            updateLastUserType(UserRole.HOST)
        }
        findViewById<View>(ViewIds.view_guest).setOneClickListener {
            userTypeSelected = true
            updateLastUserType(UserRole.GUEST)
        }
        findViewById<TextView>(ViewIds.tv_back).setOneClickListener {
            SignInActivity.start(this)
        }

        setupHostTutorial()
        setupGuestTutorial()
    }

    private fun loadUserFromCache() {
        // When no user is cached, the fields keep their previous values.
        CacheStore.selectedUserInCache()?.let {
            userName = it.name
            userAccount = it.account
            userId = it.id
            lastUserType = it.lastUserType
            hasSubscription = it.hasSubscription
            hasAirbnbToken = it.hasAirBnBAccessToken
        }
    }

    /**
     * The progress dialog shown here is dismissed by whichever observer receives the outcome.
     */
    private fun updateLastUserType(userType: UserRole) {
        showProgress(this)
        val param = UserUpdateBodyModel().apply {
            lastUserType = userType.value
        }
        userViewModel.updateUser(userId, param)
    }

    private fun observeViewModels() {
        // On success, the fields are reloaded and routing reads lastUserType back from CacheStore
        // rather than from the role that was clicked.
        userViewModel.updateUserResult.observe(this, {
            tag
            val message = "Observe userUpdateLiveData::$userTypeSelected ${it.result.code} ${it.result.msg}"
            if (userTypeSelected && it.result.code == ResultCode.SUCCESS.value) {
                loadUserFromCache()
                routeByLastUserType()
            }
            dismissDialog()
        })

        // The logout result acts only while a selection is in progress: success runs signOut5, any
        // other code just dismisses the dialog, and the flag is cleared in both cases.
        userViewModel.logoutResult.observe(this, {
            it?.let {
                val message =
                    "${PropertyViewModel.name}::logout:$userTypeSelected ${it.result.msg}(${it.result.code})"
                PropertyViewModel.name
                if (userTypeSelected) {
                    if (it.result.code == ResultCode.SUCCESS.value) {
                        signOut5()
                    } else {
                        dismissDialog()
                    }
                    userTypeSelected = false
                }
            }
        })

        userViewModel.failureResult.observe(this, {
            tag
            val message =
                "Observe userViewModel.responseFailedModel::$userTypeSelected ${it.apiType} ${it.statusCode} ${it.message}"
            // A failed update ends the selection, so a replayed result cannot route.
            userTypeSelected = false
            dismissDialog()
        })

        propertyViewModel.propertyGetResult.observe(this, {
            tag
            val message = "Observe propertyGetLiveData::$userTypeSelected ${it.result.code} ${it.result.msg}"
            // A non-empty property list opens the main screen; a null or empty list sends a host
            // to Airbnb linking. For example, a payload of size 0 leads to startAirbnbLinking.
            if (userTypeSelected && it.result.code == ResultCode.SUCCESS.value) {
                if (it.payload != null && it.payload!!.isNotEmpty()) {
                    openMain()
                } else {
                    startAirbnbLinking()
                }
            }
            dismissDialog()
        })

        propertyViewModel.responseFailedResult.observe(this, {
            tag
            val message = "Observe userViewModel.responseFailedModel::${it.apiType} ${it.statusCode} ${it.message}"
            dismissDialog()
        })
    }

    private fun removeObservers() {
        userViewModel.updateUserResult.removeObservers(this)
        userViewModel.logoutResult.removeObservers(this)
        userViewModel.failureResult.removeObservers(this)
        propertyViewModel.propertyGetResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
    }

    /**
     * The when has no else branch, so a lastUserType that matches neither role, such as the
     * initial -1, navigates nowhere and leaves the user on this screen.
     */
    private fun routeByLastUserType() {
        CacheStore.selectedUserInCache()?.let { lastUserType = it.lastUserType }
        when (lastUserType) {
            UserRole.HOST.value -> proceedWithUserType()
            UserRole.GUEST.value -> navigateWelcomeGuest(false)
        }
    }

    /**
     * A host without a subscription is sent to openNoAccount with the cached account and id.
     */
    private fun proceedWithUserType() {
        if (hasSubscription) {
            onHostUserReady()
        } else {
            openNoAccount(userAccount, userId)
        }
    }

    /**
     * With a token, the properties are fetched and propertyGetResult decides the next screen;
     * without one, the user is sent to link an Airbnb account.
     */
    private fun onHostUserReady() {
        CacheStore.selectedUserInCache()
        if (hasAirbnbToken) {
            loadProperties(userId)
        } else {
            startAirbnbLinking()
        }
    }

    private fun startAirbnbLinking() {
        LinkWithAirbnbActivity.startWithPrevious(this, "selectMode")
    }

    private fun loadProperties(userId: String) {
        propertyViewModel.fetchPropertyUser(userId)
    }

    /**
     * Because text and textLink come from the same resource, indexOf returns 0 and end equals the
     * text length, so the underline and colour cover the whole string. A tap anywhere on the view
     * opens the tutorial URL through ACTION_VIEW.
     */
    private fun setupGuestTutorial() {
        val text = getString(R.string.guest_tutorial)
        val textLink = getString(R.string.guest_tutorial)
        val spannableString = SpannableString(text)
        // Find the index of the link text in the spannableString
        val start = text.indexOf(textLink)
        val end = start + textLink.length

        // Apply the UnderlineSpan to the link text
        spannableString.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Apply the ForegroundColorSpan to the link text
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.dodgerBlue)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(ViewIds.guest_tutorial).text = spannableString
        findViewById<TextView>(ViewIds.guest_tutorial).setOnClickListener {
            val url = getString(R.string.link_guest_tutorial)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        }
    }

    /**
     * This does the same as setupGuestTutorial, using the host strings and view.
     */
    private fun setupHostTutorial() {
        val text = getString(R.string.host_tutorial)
        val textLink = getString(R.string.host_tutorial)
        val spannableString = SpannableString(text)
        // Find the index of the link text in the spannableString
        val start = text.indexOf(textLink)
        val end = start + textLink.length

        // Apply the UnderlineSpan to the link text
        spannableString.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Apply the ForegroundColorSpan to the link text
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.dodgerBlue)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(ViewIds.host_tutorial).text = spannableString
        findViewById<TextView>(ViewIds.host_tutorial).setOnClickListener {
            val url = getString(R.string.link_host_tutorial)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        }
    }

    @Suppress("unused")
    private fun linkifyGuestTutorial() {
        val UrlTransformFilter = Linkify.TransformFilter { _, _ -> "" }
        val pattern: Pattern = Pattern.compile(getString(R.string.guest_tutorial))
        Linkify.addLinks(
            findViewById<TextView>(ViewIds.guest_tutorial),
            pattern,
            getString(R.string.link_guest_tutorial),
            null,
            UrlTransformFilter
        )
        findViewById<TextView>(ViewIds.guest_tutorial).setLinkTextColor(
            ContextCompat.getColor(
                this,
                R.color.dodgerBlue
            )
        )
    }

    /**
     * This signs out of Firebase, reloads the cache, starts sign-in and then finishes, so this
     * screen is not left behind the sign-in screen.
     */
    private fun signOut5() {
        val message = "${PropertyViewModel.name}::signOut()"
        FirebaseAuth.getInstance().signOut()
        CacheStore.reloadAll()

        SignInActivity.start(this)

        this@SelectUserTypeActivity.finish()
        dismissDialog()
    }

}
