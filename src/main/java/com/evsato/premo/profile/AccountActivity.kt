/*
 * Shows the signed-in user's profile from CacheStore.currentUser and lets them rename, log out or
 * delete the account through UserViewModel. onCreate wires the click handlers, subscribes to the
 * view model's four LiveData results and then fills the fields. Each action sets the shared
 * requesting flag before calling the view model. Observers act on a result only while that flag is
 * true and clear it afterwards, so a result delivered when no request is pending is just logged. A
 * successful logout or deletion signs out of Firebase, reloads CacheStore and opens
 * SignInActivity.
 */
package com.evsato.premo.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.Observer

import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.UserViewModel
import app.ui.util.KeyboardVisibilityObserver
import app.dialog.DeleteAccountDialog

import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.user.UserResultModel
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import com.evsato.premo.sdk.api.model.user.response.UserUpdateResponse
import com.evsato.premo.signIn.SignInActivity

import kotlinx.android.synthetic.main.activity_account.*

import org.koin.android.ext.android.inject

import java.util.Locale

class AccountActivity : BaseActivity() {
    private val TAG = AccountActivity::class.simpleName

    private val viewModel: UserViewModel by inject()
    private lateinit var mAuth: FirebaseAuth

    private lateinit var keyboardVisibilityUtils: KeyboardVisibilityObserver

    /**
     * Set to true by each user action and request helper, and cleared by whichever observer
     * handles the response. While it is false, observers only log, which includes any last value
     * LiveData replays to an observer when it subscribes.
     */
    private var requesting = false

    /**
     * Copied from CacheStore.currentUser by populateFields; these stay empty strings when no user
     * is cached.
     */
    private var userId = ""
    private var userName = ""
    private var userAccount = ""
    private var imageUrl: String? = null

    companion object {
        /**
         * The caller gets RESULT_OK for this request only after a successful name update, and
         * RESULT_CANCELED when the back text is tapped.
         */
        private const val REQUEST_CODE = 990

        fun start(activity: Activity) {
            val starter = Intent(activity, AccountActivity::class.java)
            activity.startActivityForResult(starter, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        mAuth = FirebaseAuth.getInstance()
        requesting = false

        setupViews()

        // Observers are registered before the fields are filled, and before any click can start a
        // request.
        observeViewModel()

        populateFields()
    }

    override fun onDestroy() {
        // keyboardVisibilityUtils is assigned in setupViews during onCreate, so it is initialised
        // by the time this runs.
        keyboardVisibilityUtils.dispose()
        dismissDialog()
        super.onDestroy()
    }

    private fun setupViews() {
        // Scroll the content up by the keyboard height when the keyboard is shown
        keyboardVisibilityUtils = KeyboardVisibilityObserver(window, { offset ->
            scroll_view.smoothScrollTo(scroll_view.scrollX, scroll_view.scrollY + offset)
        })

        setupFocusableInput(
            layout_edit_name,
            edit_name,
            tv_name_hint,
            getString(R.string.name),
            btn_save_info)

        linear.setOneClickListener { hideKeyboard(edit_name) }

        tv_log_out.setOneClickListener {
            requesting = true
            // userId is filled by populateFields at the end of onCreate, before any click can
            // arrive.
            logout(userId)
        }

        tv_delete_account.setOneClickListener {
            requesting = true
            // The delete request is sent only from the dialog's confirm click.
            DeleteAccountDialog.create(View.OnClickListener { deleteAccount(userId) })
                .show(supportFragmentManager, "askDeleteAccountDialogFragment")
        }

        tv_back.setOneClickListener {
            requesting = true
            onBackPressed()
            setResult(Activity.RESULT_CANCELED)
        }

        btn_save_info.setOneClickListener {
            requesting = true

            // Only the name comes from the form. privatePin is sent empty, while lastUserType and
            // pushGuest are carried over from the cached user.
            val userUpdateBodyModel = UserUpdateBodyModel()
            userUpdateBodyModel.name = edit_name.text.toString()
            userUpdateBodyModel.privatePin = ""
            // CacheStore.currentUser is dereferenced with !!, so with no cached user this throws
            // NullPointerException.
            userUpdateBodyModel.lastUserType = CacheStore.currentUser!!.lastUserType
            userUpdateBodyModel.pushGuest = CacheStore.currentUser!!.pushGuest

            updateAccount(CacheStore.currentUser!!.id, userUpdateBodyModel)
        }
    }

    /**
     * Resets the cached copies, then overwrites them from CacheStore.currentUser when one exists;
     * with no user, all of them stay empty.
     */
    private fun populateFields() {
        userId = ""
        userName = ""
        userAccount = ""
        imageUrl = ""
        CacheStore.currentUser?.let {
            userId = it.id
            userName = it.name
            userAccount = it.account
            // A missing image URL becomes an empty string, so imageUrl ends up non-null in every
            // case.
            imageUrl = if (it.imageUrl == null) "" else it.imageUrl
        }

        // ic_person is shown while loading and when loading fails; the image is cropped to a
        // circle.
        Glide.with(this)
            .load(imageUrl)
            .centerCrop()
            .circleCrop()
            .error(R.drawable.ic_person)
            .placeholder(R.drawable.ic_person)
            .into(iv_profile)

        if (userName.isEmpty()) {
            edit_name.setText("")
        } else {
            // A single %s leaves the text as userName, so "abc" is shown as "abc".
            edit_name.setText(String.format(Locale.getDefault(), "%s", userName))
        }

        edit_email.setText(String.format(Locale.getDefault(), "%s", userAccount))

        Log.v(TAG, "$TAG::intiFieldText: $userId $userName $userAccount")
    }

    /**
     * Shows a progress indicator before the call. signOut closes it on success, and the
     * deleteUserResult or failureResult observer closes it otherwise.
     */
    private fun deleteAccount(id: String) {
        requesting = true
        showProgress(this)
        viewModel.deleteUser(id)
    }

    private fun logout(id: String) {
        requesting = true
        showProgress(this)
        viewModel.logout(id)
    }

    /**
     * No progress indicator is shown for an update, unlike logout and delete.
     */
    private fun updateAccount(id: String, userUpdateBodyModel: UserUpdateBodyModel) {
        requesting = true
        viewModel.updateUser(id, userUpdateBodyModel)
    }

    private fun observeViewModel() {
        viewModel.logoutResult.observe(this,
            object : Observer<UserResultModel?> {
                override fun onChanged(userResultModel: UserResultModel?) {
                    if (userResultModel != null) {
                        Log.v(TAG, "Observe userLogoutLiveData::" + requesting + " " + userResultModel.result.msg + "(" + userResultModel.result.code)
                        if (requesting) {
                            // Any code other than SUCCESS only closes the progress indicator and
                            // leaves the user on this screen.
                            if (userResultModel.result.code == ResultCode.SUCCESS.value) {
                                signOut()
                            } else {
                                dismissDialog()
                            }
                            requesting = false
                        }
                    }
                }
            })

        viewModel.deleteUserResult.observe(this,
            object : Observer<UserResultModel?> {
                override fun onChanged(userResultModel: UserResultModel?) {
                    if (userResultModel != null) {
                        Log.v(TAG, "Observe userDeleteLiveData::" + requesting + " " + userResultModel.result.msg + "(" + userResultModel.result.code)
                        if (requesting) {
                            // ADDITIONAL_OPERATION_IS_REQUIRED gets a separate
                            // subscription-related message; every other non-success code shows the
                            // generic delete failure.
                            when (userResultModel.result.code) {
                                ResultCode.SUCCESS.value -> {
                                    signOut()
                                }
                                ResultCode.ADDITIONAL_OPERATION_IS_REQUIRED.value -> {
                                    showMessage(R.drawable.ic_fail_gray, getString(R.string.fail_to_delete_account_with_subscription))
                                    dismissDialog()
                                }
                                else -> {
                                    showMessage(R.drawable.ic_fail_gray, getString(R.string.fail_to_delete_account))
                                    dismissDialog()
                                }
                            }
                            requesting = false
                        }
                    }
                }
            })

        viewModel.updateUserResult.observe(this,
            object : Observer<UserUpdateResponse?> {
                override fun onChanged(userUpdateResponse: UserUpdateResponse?) {
                    if (userUpdateResponse != null) {
                        Log.v(TAG, "Observe userUpdateLiveData::" + requesting + " " + userUpdateResponse.result.msg + "(" + userUpdateResponse.result.code)
                        if (requesting) {
                            // A non-success code keeps the screen open with the edited name and
                            // shows no message.
                            if (userUpdateResponse.result.code == ResultCode.SUCCESS.value) {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                            requesting = false
                        }
                    }
                }
            })

        // Failures are logged. While a request is pending, the progress indicator is closed.
        viewModel.failureResult.observe(this,
            object : Observer<ResponseFailedModel?> {
                override fun onChanged(responseFailedModel: ResponseFailedModel?) {
                    if (responseFailedModel != null) {
                        Log.e(TAG, "Observe responseFailedModel::" + requesting + " " + responseFailedModel.result.msg + "(" + responseFailedModel.result.code)
                        Log.e(TAG, "API:: " + responseFailedModel.apiType + " " + responseFailedModel.statusCode + " " + responseFailedModel.message)
                        // This handler does not check which request was pending; it closes the
                        // progress indicator and clears requesting for any of them.
                        if (requesting) {
                            dismissDialog()
                            requesting = false
                        }
                    }
                }
            })
    }

    private fun signOut() {
        Log.i(TAG, "$TAG::signOut()")
        // Firebase sign-out happens before CacheStore.reloadAll, and both happen before
        // SignInActivity starts and this activity finishes.
        mAuth.signOut()

        CacheStore.reloadAll()

        SignInActivity.start(this)
        finish()
        dismissDialog()
    }
}
