/*
 * Shows the guest's profile screen and lets the guest switch to the host role. Views and click
 * handlers are wired once in onCreate, while each onResume attaches the LiveData observers and
 * reloads the cached user, and onPause detaches them again. The switch runs a chain guarded by
 * waitingForUpdate: fetch the user's properties, then on success set the user's last role to host,
 * then on that success route by account, subscription, Airbnb token and properties. A failure at
 * either step stops the chain and dismisses the loading dialog. Several methods read CacheStore's
 * current user with !!, so the screen needs a cached signed-in user.
 */
package com.evsato.premo.guest.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.core.BaseActivity
import app.database.CacheStore
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.data.type.UserRole
import app.ui.util.AppUtils
import app.dialog.AppInfoDialog
import app.dialog.LoadingDialogFragment
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import com.evsato.premo.signIn.NoAccountActivity
import com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity
import kotlinx.android.synthetic.main.activity_guest_profile.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale
import java.util.regex.Pattern

class GuestProfileActivity : BaseActivity() {
    private val TAG = "GuestProfileActivity"
    private val userViewModel: UserViewModel by viewModel()
    private val propertyViewModel: PropertyViewModel by viewModel()
    private lateinit var auth: FirebaseAuth
    /**
     * Set true before each request in the switch chain and cleared by the first observer that
     * reacts, so a value the LiveData already holds, delivered again when observers attach in
     * onResume, is ignored unless a request is in flight.
     */
    private var waitingForUpdate = false
    /**
     * Created on each switch tap and dismissed on either failure, or in onResume when the user
     * comes back from a screen the chain opened.
     */
    private var loadingDialog2: LoadingDialogFragment? = null
    private var userName = ""
    private var userAccount = ""

    companion object {
        /**
         * onActivityResult shows a success message and reloads the profile only for this code
         * together with RESULT_OK.
         */
        private const val REQUEST_CODE_UPDATE = 991

        /**
         * Starts the screen with no extras, since everything it shows is read from CacheStore.
         */
        fun launch(context: Context) {
            val intent = Intent(context, GuestProfileActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun setupViews() {
        Log.d(TAG, "UserNames: $userName")

        highlightWordBlue(tv_buy_package, getString(R.string.profile_premo_package))
        boldWord(premo_package_pay, getString(R.string.dollar_300))
        // Fills the app_version format string with the version name, using the default locale.
        tv_app_version.text = java.lang.String.format(
            Locale.getDefault(),
            getString(R.string.app_version),
            AppUtils.lazyInstance.getAppVersionName(this)
        )

        // Setup privacy links
        setupPrivacyLinks()

        // Setup one click listeners
        account_bg.setOneClickListener {
            GuestAccountActivity.start(this)
        }
        setting_bg.setOneClickListener {
            GuestSettingActivity.start(this)
        }
        payment_bg.setOneClickListener {
            GuestPaymentActivity.start(this)
        }
        switch_bg.setOneClickListener {
            // The dialog stays up across both requests of the chain, until a failure dismisses it
            // or the screen resumes after navigation.
            loadingDialog2 = LoadingDialogFragment.newInstance(
                "GuestProfileActivity"
            )
            loadingDialog2!!.show(supportFragmentManager, "loadingDialogFragment")
            fetchProperty()
        }
        help_bg.setOneClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "mailto:" + getString(
                        R.string.profile_help_email
                    )
                )
            )
            startActivity(intent)
        }
        buy_premo_package_bg.setOneClickListener {
            AppUtils.lazyInstance.openLinkChooser(
                this,
                getString(R.string.choose_browser),
                getString(R.string.link_premo_live)
            )
        }
        tv_back.setOneClickListener {
            onBackPressed()
        }
        tv_open_source.setOneClickListener {
            AppInfoDialog.create().show(supportFragmentManager, "appInfoDialog")
        }
    }

    private fun fetchProperty() {
        waitingForUpdate = true
        // Throws if no current user is cached.
        val userId = CacheStore.getCurrentUser()!!.id
        propertyViewModel.fetchPropertyUser(userId)
    }

    /**
     * Picks the next screen: without a subscription it opens NoAccountActivity with the account
     * and id; with one, it needs both an Airbnb token and properties for MainActivity, otherwise
     * LinkWithAirbnbActivity. For example, subscribed with a token but no properties leads to
     * Airbnb linking. The local userAccount shadows the field.
     */
    private fun navigateByAccount() {
        val user = CacheStore.getCurrentUser()!!
        val userAccount = user.account
        // The developer test account goes straight to the main screen
        if (userAccount == "dev_ios@company.example") {
            MainActivity.launch(this)
            return
        }
        if (!CacheStore.hasSubscription()) {
            val userId = CacheStore.getCurrentUser()!!.id
            NoAccountActivity.start(
                this,
                userAccount,
                userId
            )
        } else {
            if (CacheStore.hasAirBnBAccessToken() && CacheStore.hasProperties())
                MainActivity.launch(this)
            else
                LinkWithAirbnbActivity.start(this)
        }
    }

    private fun setupPrivacyLinks() {
        // Returning an empty string means the link URL is the scheme alone, so every match opens
        // the same policy address without the matched text appended.
        val privacyPolicyLinkFilter = Linkify.TransformFilter { match, url -> "" }
        // The resource text is compiled as a regex, so any metacharacters in a translation are
        // read as pattern syntax rather than literal text.
        val privacyPolicy = Pattern.compile(getString(R.string.privacy_policy))
        Linkify.addLinks(
            tv_privacy_policy,
            privacyPolicy,
            "privacy_premo://policy",
            null,
            privacyPolicyLinkFilter
        )
        tv_privacy_policy
            .setLinkTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.michaelGray_def
                )
            )
    }

    /**
     * Pairs with observeLiveData; without it every onResume would add another set of observers and
     * each result would be handled once per set.
     */
    private fun removeObservers() {
        propertyViewModel.propertyGetResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
        userViewModel.updateUserResult.removeObservers(this)
        userViewModel.failureResult.removeObservers(this)
    }

    private fun observeLiveData() {
        // Moves to the role update on any delivered property result, whatever result code it
        // carries.
        propertyViewModel.propertyGetResult.observe(this, Observer {
            Log.d(TAG, "Observe propertyGetLiveData::$waitingForUpdate ${it.result.code} ${it.result.msg}")
            if (waitingForUpdate) {
                waitingForUpdate = false
                updateUserType(UserRole.HOST)
            }
        })
        propertyViewModel.responseFailedResult.observe(this, Observer {
            Log.d(
                TAG,
                "Observe responseFailedLiveData::${it.apiType} ${it.statusCode} ${it.message}"
            )
            if (waitingForUpdate) {
                waitingForUpdate = false
                loadingDialog2?.dismiss()
            }
        })
        // Last step of the chain: the role is saved, so the user is routed onward.
        userViewModel.updateUserResult.observe(this, Observer {
            Log.d(TAG, "Observe userUpdateLiveData::$waitingForUpdate ${it.result.code} ${it.result.msg}")
            if (waitingForUpdate) {
                waitingForUpdate = false
                navigateByAccount()
            }
        })
        userViewModel.failureResult.observe(this, Observer {
            Log.d(TAG, "Observe userViewModel.responseFailedModel::$waitingForUpdate ${it.apiType} ${it.statusCode} ${it.message}")
            if (waitingForUpdate) {
                waitingForUpdate = false
                loadingDialog2?.dismiss()
            }
        })
    }

    private fun showSuccessMessage() {
        showMessage(
            R.drawable.ic_success,
            getString(R.string.successfully_updated)
        )
    }

    private fun updateUserType(userType: UserRole) {
        // Re-arms the flag, which the property observer has just cleared, so the update result
        // observer acts on the response.
        waitingForUpdate = true
        val userId = CacheStore.getCurrentUser()!!.id
        val updateBody = UserUpdateBodyModel().apply {
            // Only the last user type is set in the body, from the role's value.
            this.lastUserType = userType.value
        }
        userViewModel.updateUser(userId, updateBody)
    }

    /**
     * Refreshes the header from the cached user and stores name and account in the fields; called
     * on every resume and after a successful update result.
     */
    private fun loadUserProfile() {
        val userModel = CacheStore.getCurrentUser()!!
        userName = userModel.name
        userAccount = userModel.account

        // Set user photo
        Glide.with(this)
            .load(userModel.imageUrl)
            .centerCrop()
            .circleCrop()
            .error(R.drawable.ic_person)
            .placeholder(R.drawable.ic_person)
            .into(cv_user_photo)

        // Set user name
        tv_account_name.text = String.format(
            Locale.getDefault(),
            getString(R.string.profile_welcome_msg),
            userName
        )

        // Set user account
        tv_account_subtitle.text = userAccount
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_UPDATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    showSuccessMessage()
                    loadUserProfile()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_profile)
        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance()
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        removeObservers()
    }

    override fun onResume() {
        super.onResume()
        // Closes a dialog left open by a switch that navigated away before this screen resumed.
        loadingDialog2?.dismiss()
        observeLiveData()
        loadUserProfile()
    }
}
