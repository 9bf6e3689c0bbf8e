/*
 * Shows the cached current user's profile and lets them edit the name, log out or delete the
 * account through UserViewModel. Each action sets requestPending, takes a snapshot of the current
 * result values, shows progress and then calls the view model. Observers are attached in onResume
 * and removed in onPause. They skip values from the snapshot and act only while a request is
 * pending. A successful logout or delete signs out of Firebase and reopens sign-in, and a
 * successful update returns RESULT_OK to the caller.
 */
package com.evsato.premo.guest.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.BaseActivity
import app.dialog.DeleteAccountDialog
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.UserViewModel
import app.ui.util.KeyboardVisibilityObserver
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import com.evsato.premo.signIn.SignInActivity
import kotlinx.android.synthetic.main.activity_guest_account.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class GuestAccountActivity : BaseActivity() {
    private val viewModel: UserViewModel by viewModel()

    /**
     * Set by each button action and cleared by the observer that handles the next fresh result.
     * While it is false, an arriving value only dismisses the dialog.
     */
    private var requestPending = false
    /**
     * Compared by reference (===), so only the exact objects held before the request are skipped.
     * A new result object passes even if it equals an old one.
     */
    private var staleResults: List<Any?> = emptyList()
    private lateinit var keyboardVisibilityUtils: KeyboardVisibilityObserver
    private lateinit var mAuth: FirebaseAuth

    private var tag = "GuestAccountActivity"
    private var userId: String = ""
    private var userName: String = ""
    private var userAccount: String = ""
    private var userImageUrl: String = ""

    private fun setupViews() {
        // Reset first so that, with no cached user, the fields stay empty strings instead of
        // keeping earlier values.
        userId = ""
        userName = ""
        userAccount = ""
        userImageUrl = ""
        CacheStore.getCurrentUser()?.let {
            userId = it.id
            userName = it.name
            userAccount = it.account
            // The image URL is nullable, so it is copied only when present and otherwise stays "".
            if(it.imageUrl != null) userImageUrl = it.imageUrl!!
        }

        // The callback scrolls down by the reported keyboard height. The observer is disposed in
        // onDestroy.
        keyboardVisibilityUtils = KeyboardVisibilityObserver(window, { keyboardHeight ->
            scroll_v.smoothScrollTo(scroll_v.scrollX, scroll_v.scrollY + keyboardHeight)
        })

        Glide.with(this)
            .load(userImageUrl)
            .centerCrop()
            .circleCrop()
            .placeholder(R.drawable.ic_person)
            .error(R.drawable.ic_person)
            .into(iv_bg)

        edit_name.setText(userName)
        et_account.setText(userAccount)

        setupFocusableInput(
            layout_edit_name,
            edit_name,
            tv_name_hint,
            getString(R.string.name),
            btn_save_info
        )

        linear.setOneClickListener {
            hideKeyboard(edit_name)
        }

        tv_log_out.setOneClickListener {
            requestPending = true
            logOut(userId)
        }

        tv_delete_account.setOneClickListener {
            // Deletion starts only from the dialog's listener, not from the tap itself.
            DeleteAccountDialog.create(View.OnClickListener {
                    requestPending = true
                    deleteAccount(userId)
                })
                .show(supportFragmentManager, "askDeleteAccountDialogFragment")
        }

        tv_back.setOneClickListener {
            onBackPressed()
        }

        btn_save_info.setOneClickListener {
            requestPending = true

            val userUpdateBodyModel = UserUpdateBodyModel().apply {
                name = edit_name.text.toString()
                // The PIN is sent empty, while lastUserType and pushGuest are copied from the
                // cached user so the update carries them along unchanged.
                privatePin = ""
                lastUserType = CacheStore.getCurrentUser()!!.lastUserType
                pushGuest = CacheStore.getCurrentUser()!!.pushGuest
            }

            updateUser(CacheStore.getCurrentUser()!!.id, userUpdateBodyModel)
        }
    }

    private fun removeObservers() {
        viewModel.logoutResult.removeObservers(this)
        viewModel.deleteUserResult.removeObservers(this)
        viewModel.updateUserResult.removeObservers(this)
        viewModel.failureResult.removeObservers(this)
    }

    private fun deleteAccount(userId: String) {
        // The snapshot must be taken before the view-model call so the result of this call is not
        // in it.
        rememberStaleResults()
        showProgress(this)
        viewModel.deleteUser(userId)
    }

    private fun logOut(userId: String) {
        rememberStaleResults()
        showProgress(this)
        viewModel.logout(userId)

    }

    // Any value a re-added observer may replay is remembered, not only the one this request answers.
    private fun rememberStaleResults() {
        // Example: logoutResult holds object A from an earlier logout, and re-observing replays A.
        // A is in staleResults and is ignored, while the new response B is handled.
        staleResults = listOf(viewModel.logoutResult.value, viewModel.deleteUserResult.value, viewModel.updateUserResult.value)
    }

    private fun updateUser(userId: String, useUpdateBodyModel: UserUpdateBodyModel) {
        rememberStaleResults()
        showProgress(this)
        viewModel.updateUser(userId, useUpdateBodyModel)
    }

    /**
     * Called on every onResume. LiveData delivers its current value to each newly added observer,
     * which is why every handler first checks staleResults.
     */
    private fun observeViewModel() {
        viewModel.logoutResult.observe(this, { payload ->
            if (payload != null && staleResults.any { it === payload }) return@observe
            payload?.let {
                val logMessage = "$requestPending $tag::logout:${it.result.msg}(${it.result.code})"
                if (requestPending) {
                    if (it.result.code == ResultCode.SUCCESS.value) {
                        signOut2()
                    } else {
                        dismissDialog()
                    }
                    // Cleared so that later values, including replays after resume, do not trigger
                    // sign-out or messages again.
                    requestPending = false
                }
            }

            // Reached for every non-stale value, including null or ones arriving with no request
            // pending.
            dismissDialog()
        })

        viewModel.deleteUserResult.observe(this, { payload ->
            if (payload != null && staleResults.any { it === payload }) return@observe
            payload?.let {
                if (requestPending) {
                    if (it.result.code == ResultCode.SUCCESS.value) {
                        signOut2()
                    } else if (it.result.code == ResultCode.ADDITIONAL_OPERATION_IS_REQUIRED.value) {
                        showMessage(
                            R.drawable.ic_fail_gray,
                            getString(R.string.fail_to_delete_account_with_subscription)
                        )
                        dismissDialog()
                    } else {
                        showMessage(R.drawable.ic_fail_gray, getString(R.string.fail_to_delete_account))
                        dismissDialog()
                    }
                    requestPending = false
                }
            }

            dismissDialog()
        })

        viewModel.updateUserResult.observe(this, { response ->
            if (response != null && staleResults.any { it === response }) return@observe
            val logMessage =
                "Observe userLogoutLiveData:: ${response.result.msg}(${response.result.code}) , $requestPending"
            if (requestPending) {
                if (response.result.code == ResultCode.SUCCESS.value) {
                    // Goes back to the caller that started this screen through Launcher.start with
                    // REQUEST_CODE.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                requestPending = false
            }

            dismissDialog()
        })

        viewModel.failureResult.observe(this, { payload ->
            payload?.let {
                val logMessage =
                    "it statusCode Message ErrorCode : ${it.statusCode} + ${it.message} + ${it.errorCode}"
            }
        })
    }

    private fun signOut2(){
        val logMessage = "$tag::signOut()"
        // Firebase sign-out and clearing cached alerts happen before SignInActivity starts.
        // finishAffinity then closes this activity and those below it in the task.
        mAuth.signOut()
        CacheStore.clearActivityAlerts()
        SignInActivity.start(this)
        androidx.core.app.ActivityCompat.finishAffinity(this)
        finish()
        dismissDialog()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_account)

        mAuth = FirebaseAuth.getInstance()

        setupViews()
    }

    override fun onDestroy() {
        keyboardVisibilityUtils.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so each resume attaches one fresh observer per LiveData rather than
        // stacking them.
        removeObservers()
    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
    }

    companion object Launcher {
        private const val REQUEST_CODE = 991

        fun start(activity: Activity) {
            // Started for a result so the caller can see RESULT_OK after a successful update.
            activity.startActivityForResult(
                Intent(activity, GuestAccountActivity::class.java),
                REQUEST_CODE
            )
        }
    }
}
