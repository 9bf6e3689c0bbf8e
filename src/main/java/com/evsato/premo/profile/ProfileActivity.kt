/*
 * Shows the signed-in user's profile from CacheStore and offers actions to edit the account, open
 * settings, resync Airbnb listings, switch to guest mode, email help, buy a package and view app
 * info. Listing sync and the guest switch share the single requesting flag. Each request sets the
 * flag, and the observer that handles the reply clears it. The guest switch is a two-step chain:
 * fetch guest reservations, update the user's last role to GUEST, then route by
 * CacheStore.hasGuestReservations(). Observers are attached only in onResume and removed in
 * onPause, so every response is handled while the screen is in the foreground.
 */
package com.evsato.premo.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.type.UserRole
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.ui.util.AppUtils
import app.dialog.AppInfoDialog
import app.dialog.LoadingDialogFragment
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.guest.welcome.WelcomeGuestActivity
import com.evsato.premo.sdk.api.model.listing.AirbnbSynchronizeListingBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_profile.*
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphCardView

class ProfileActivity : BaseActivity() {
    private val TAG = "ProfileActivity"
    /**
     * LiveData hands its last value to an observer when it is attached again in onResume, and the
     * observers act only while this flag is true, so an old result does not run its action a
     * second time.
     */
    private var requesting = false
    private val userViewModel: UserViewModel by inject()
    private val propertyViewModel: PropertyViewModel by inject()
    private lateinit var auth: FirebaseAuth
    /**
     * Filled by populateUser from CacheStore.currentUser.
     */
    private var userName = ""
    private var userAccount = ""


    private fun setupViews() {

        val tvBuyPackage = findViewById<TextView>(R.id.tv_buy_package)
        val buyText = getString(R.string.profile_premo_package)
        highlightWordBlue(tvBuyPackage, buyText)
        
        val premoPackagePay = findViewById<TextView>(R.id.premo_package_pay)
        val payText = getString(R.string.dollar_300)
        boldWord(premoPackagePay, payText)

        setPrivacyLink()

        val accountBg = findViewById<NeumorphCardView>(R.id.account_bg)
        accountBg.setOneClickListener {
            AccountActivity.start(this)
        }

        val settingBg = findViewById<NeumorphCardView>(R.id.setting_bg)
        settingBg.setOneClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        val refreshBg = findViewById<NeumorphCardView>(R.id.refresh_bg)
        refreshBg.setOneClickListener {
            synchronizeListing()
        }

        val switchBg = findViewById<NeumorphCardView>(R.id.switch_bg)
        switchBg.setOneClickListener {

            // The loading dialog is shown before the switch chain starts, and the failure observer
            // dismisses it.
            LoadingDialogFragment
                .newInstance("ProfileActivity")
                .show(supportFragmentManager, "loadingDialogFragment")

            fetchGuestReservation()

        }

        val helpBg = findViewById<NeumorphCardView>(R.id.help_bg)
        helpBg.setOneClickListener {

            // The help address goes into a mailto URI, so ACTION_VIEW opens whichever app handles
            // mailto links.
            val uri =
                Uri.parse("mailto:${getString(R.string.profile_help_email)}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))

        }

        val buyPremoPackageBg = findViewById<NeumorphCardView>(R.id.buy_premo_package_bg)

        buyPremoPackageBg.setOneClickListener {

            AppUtils.instance.openLinkChooser(this, getString(R.string.choose_browser), getString(R.string.link_premo_live))

        }

        val tvBack = findViewById<TextView>(R.id.tv_back)
        tvBack.setOneClickListener {
            onBackPressed()
        }

        val tvOpenSource = findViewById<TextView>(R.id.tv_open_source)

        tvOpenSource.setOneClickListener {
            AppInfoDialog.create().show(supportFragmentManager, "appInfoDialog")
        }

    }

    /**
     * Throws if CacheStore has no current user, because of the !! on currentUser.
     */
    private fun fetchGuestReservation() {
        // The flag is set before the call so that the guestReservationResult observer acts on the
        // reply.
        requesting = true
        val userId = CacheStore.currentUser!!.id
        userViewModel.getGuestReservation(userId)
    }

    private fun openGuestOrWelcome() {

        // The cached reservations decide the destination: guest home if any exist, otherwise the
        // guest welcome screen.
        if (CacheStore.hasGuestReservations()) {
            GuestMainActivity.start(this)
        }
        else {
            WelcomeGuestActivity.start(this)
        }

    }

    private fun setVersionText() {
        val versionCode = "1.4.1"
        // The hard-coded version string is placed into the app_version format resource.
        val versionText = String.format(getString(R.string.app_version), versionCode)
        val tvAppVersion = findViewById<TextView>(R.id.tv_app_version)
        tvAppVersion.text =versionText
    }

    private fun setPrivacyLink() {
        // The localized privacy policy text is compiled as a regex, so any regex metacharacters in
        // that string are read as syntax, not as literal text.
        val pattern = Pattern.compile(getString(R.string.privacy_policy))
        val tvPrivacy = findViewById<TextView>(R.id.tvPrivacyPolicy)
        Linkify.addLinks(tvPrivacy, pattern, "privacy_premo://policy", null, object : Linkify.TransformFilter {
            override fun transformUrl(match: Matcher?, url: String?): String {
                return ""
            }

        })
        findViewById<TextView>(R.id.tvPrivacyPolicy).setLinkTextColor(ContextCompat.getColor(this, R.color.michaelGray_def))
    }

    private fun removeObservers() {
        // Removes the same five LiveData observers that observeViewModels attaches, keeping
        // registration paired across onResume and onPause.
        userViewModel.guestReservationResult.removeObservers(this)
        userViewModel.updateUserResult.removeObservers(this)
        userViewModel.failureResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
        propertyViewModel.synchronizeListResult.removeObservers(this)
    }

    private fun synchronizeListing() {

        // With no cached user the hostId is an empty string instead of a crash, unlike
        // fetchGuestReservation and updateUserType.
        val userId = CacheStore.currentUser?.id ?: ""

        val body = AirbnbSynchronizeListingBodyModel()

        body.hostId = userId

        synchronizeListingWith(body)

    }

    private fun synchronizeListingWith(body: AirbnbSynchronizeListingBodyModel) {

        requesting = true

        // The progress dialog stays up until one of the property observers calls dismissDialog.
        showProgress(this)

        propertyViewModel.synchronizeAirbnbListing(body)

    }

    private fun observeViewModels() {

        // First step of the switch chain. The reply's code is not checked: any non-null reply
        // while requesting is true leads to the role update.
        userViewModel.guestReservationResult.observe(this, Observer { response ->
            if (response != null) {
                val message = "Observe userGuestReservationLiveData::$requesting ${response.result.code} ${response.result.msg}"

                if (requesting) {
                    // The flag is cleared here and set again at once by updateUserType, so the
                    // next step's observer still sees it as true.
                    requesting = false
                    updateUserType(UserRole.GUEST)
                }
            }
        })

        // Second step of the switch flow. After the role update replies, the user is routed by
        // CacheStore.hasGuestReservations().
        userViewModel.updateUserResult.observe(this, Observer { response ->
            val message = "Observe userUpdateLiveData::$requesting ${response.result.code} ${response.result.msg}"

            if (requesting) {
                requesting = false
                openGuestOrWelcome()
            }
        })

        // Dismisses the loading dialog and clears the requesting flag.
        userViewModel.failureResult.observe(this, Observer { response ->
            val message = "Observe userViewModel.responseFailedModel::$requesting ${response.apiType} ${response.statusCode} ${response.message}"
            // Clears the flag whatever its state, which stops any pending step of the switch chain
            // from continuing.
            requesting = false
            dismissDialog()
        })


        // Success needs both the SUCCESS result code and a non-null payload. For example, a
        // SUCCESS code with a null payload still shows the failure message.
        propertyViewModel.synchronizeListResult.observe(this, Observer { response ->

            if (response != null && requesting) {
                // Successfully synchronize, update the view
                if (response.result.code == ResultCode.SUCCESS.value && response.payload != null) {
                    showUpdateSuccess()
                }

                // Showing error
                else {
                    this.showUpdateFailed()
                }

                requesting = false

            }

            // The dialog is dismissed on every delivery, even one that arrives while requesting is
            // false.
            dismissDialog()

        })

        propertyViewModel.responseFailedResult.observe(this, Observer { response ->

            if (response != null && requesting) {

                requesting = false

                showUpdateFailed()

            }

            dismissDialog()

        })


    }

    private fun showUpdateFailed() {
        val message = getString(R.string.failed_to_updated)
        showMessage(R.drawable.ic_fail, message)
    }

    private fun showUpdateSuccess() {
        val message = getString(R.string.successfully_updated)
        showMessage(R.drawable.ic_success, message)
    }

    /**
     * Shown when onActivityResult receives an OK result for REQUEST_CODE.
     */
    private fun showSuccessMessage() {
        val message = getString(R.string.successfully_updated)
        showMessage(R.drawable.ic_success, message)
    }

    private fun updateUserType(userType: UserRole) {
        // Setting the flag makes updateUserResult act on the reply. The role is sent as its value
        // in lastUserType.
        requesting = true
        val userId = CacheStore.currentUser!!.id
        val body = UserUpdateBodyModel()
        body.lastUserType = userType.value
        userViewModel.updateUser(userId, body)
    }

    private fun populateUser() {
        // Throws if no user is cached. Called from onCreate and again after a successful result,
        // so the header reflects any edits.
        val userModel = CacheStore.currentUser!!
        userName = userModel.name
        userAccount = userModel.account

        // An empty name hides the view, but its text is still set below.
        if (userName.isEmpty()) {
            tv_account_name.visibility = View.GONE
        }

        tv_account_name.text = String.format(Locale.getDefault(), getString(R.string.profile_welcome_msg), userName)
        tv_account_subtitle.text = userAccount

        // ic_person appears while the image loads and stays if loading fails. centerCrop runs
        // first, then circleCrop makes the round avatar.
        Glide.with(this)
            .load(userModel.imageUrl)
            .centerCrop()
            .circleCrop()
            .error(R.drawable.ic_person)
            .placeholder(R.drawable.ic_person)
            .into(ivProfilePic)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results leave the screen unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_CODE) {
            showSuccessMessage()
            populateUser()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        auth = FirebaseAuth.getInstance()
        setupViews()
        setVersionText()
        // Needs setContentView to have run first, because it writes into the synthetic views of
        // activity_profile.
        populateUser()
    }

    override fun onPause() {
        super.onPause()
        removeObservers()
    }

    override fun onResume() {
        super.onResume()
        // Observers attach here rather than in onCreate so that they pair with the removal in
        // onPause.
        observeViewModels()
    }

    companion object {
        private const val REQUEST_CODE = 990


        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileActivity::class.java))
        }
    }
}
