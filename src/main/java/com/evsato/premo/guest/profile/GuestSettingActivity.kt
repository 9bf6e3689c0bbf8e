/*
 * Lets the guest pick the app language from a two-item spinner and relaunches the app when a new
 * choice is made. onCreate inflates the layout and calls initBackButton, which builds the spinner
 * (English at index 0, Korean at index 1) and then preselects the entry matching the device's
 * default locale. The selectionEnabled flag is shared by selectCurrentLanguage and the item
 * listener so that the programmatic selection is swallowed. Only later picks reach applyLanguage,
 * which stores the language, requests the Korean language split when needed and restarts the task
 * from the launcher activity.
 */
package com.evsato.premo.guest.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import app.profile.spinner.SpinnerAdapter
import app.ui.util.AppPreferences
import app.ui.util.AppUtils
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.evsato.premo.R
import java.util.Locale

class GuestSettingActivity : BaseActivity() {

    // Set before setSelection() so the selection event it fires is ignored
    private var selectionEnabled = true
    private lateinit var spinnerAdapter: SpinnerAdapter
    private var defaultIndex = 0
    /**
     * Matches the order titles are added in initSpinner: index 0 is English (defaultIndex) and
     * index 1 is Korean.
     */
    private val koreanIndex = 1

    private fun initBackButton() {
        // The spinner is built here rather than in onCreate, so anything depending on it must run
        // after initBackButton.
        initSpinner()
        findViewById<TextView>(ViewIds.tvBack).setOneClickListener {
            onBackPressed()
        }
    }

    private fun applyLanguage(position: Int) {
        // Any position other than 1 maps to "en"; for example, position 0 gives "en" and position
        // 1 gives "ko".
        val language = if (position == koreanIndex) "ko" else "en"
        AppPreferences.getInstance(this).language = language
        installKoreanSplit(language)
        // Relaunch the app from its launcher activity
        val packageManager = baseContext.packageManager
        // The !! throws if the package manager returns no launch intent for this package.
        val intent = packageManager.getLaunchIntentForPackage(baseContext.packageName)!!
        // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so the
        // relaunched app starts fresh and reads the newly stored language.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        finish()
        startActivity(intent)
    }

    private fun installKoreanSplit(language: String) {
        // English needs no extra resources, so only "ko" triggers a split install request.
        if (language != "ko") return
        val manager = SplitInstallManagerFactory.create(this)
        val request = SplitInstallRequest.newBuilder().addLanguage(Locale.forLanguageTag(language)).build()
        // The returned install task is not observed, so applyLanguage goes on to restart the app
        // without waiting for it.
        manager.startInstall(request)
    }

    private fun initSpinner() {
        val titleList = mutableListOf<String>()
        spinnerAdapter = SpinnerAdapter(this, titleList)
        titleList.add(getString(R.string.profile_app_settings_app_language_english))
        titleList.add(getString(R.string.profile_app_settings_app_language_korea))
        findViewById<Spinner>(ViewIds.spinner).adapter = spinnerAdapter
        findViewById<Spinner>(ViewIds.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The first event after selectCurrentLanguage raises the flag is consumed: the
                    // flag is cleared and nothing is applied, so the app does not relaunch while
                    // opening.
                    if (isSelectionEnabled()) {
                        setSelectionEnabled(false)
                        return
                    }
                    applyLanguage(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        AppUtils.getInstance().applyDropdownWidthFix(findViewById<Spinner>(ViewIds.spinner))
        findViewById<Spinner>(ViewIds.spinner).dropDownVerticalOffset =
            AppUtils.getInstance().dpToPx(this, 50F).toInt()
        // Runs after the listener is attached, so the event caused by setSelection reaches the
        // guard above.
        selectCurrentLanguage()
    }

    private fun selectCurrentLanguage() {
        selectionEnabled = true
        // Uses the device default locale, not the stored preference; for example, "ko" selects
        // index 1 and "ja" falls back to index 0.
        val language = Locale.getDefault().language
        val targetIndex = when (language) {
            "ko" -> koreanIndex
            else -> defaultIndex
        }
        findViewById<Spinner>(ViewIds.spinner).setSelection(targetIndex)
    }

    fun isSelectionEnabled() = selectionEnabled

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_setting)
        initBackButton()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, GuestSettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
