/*
 * Builds the app settings screen with a language spinner, a guest-push switch and an appearance
 * toggle. onCreate lays out the views and wires listeners, then starts observing the view model's
 * update results. Picking a language saves its tag, requests that language split and relaunches
 * the app. The skipNextSelection flag is shared between selectCurrentLanguage and the spinner
 * listener so that the selection the code sets itself is not treated as a user choice. Toggling
 * the push switch sends a user update built from the cached current user, and tapping the
 * appearance card cycles the stored appearance label.
 */
package com.evsato.premo.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.UserViewModel
import app.ui.util.AppPreferences
import app.ui.util.AppUtils
import app.profile.spinner.SpinnerAdapter
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphCardView
import java.util.ArrayList
import java.util.Locale
import com.evsato.premo.R.id as ViewIds

class SettingActivity : BaseActivity() {

    /**
     * Injected lazily through Koin and used both to send user updates and to observe their
     * results.
     */
    private val viewModel: UserViewModel by inject()
    private lateinit var spinnerAdapter: SpinnerAdapter

    // index mapping for languages
    private var englishIndex = 0
    /**
     * These indexes must follow the order in which setupSpinner adds entries: English at 0, Korean
     * at 1.
     */
    private val koreanIndex = 1

    // skips the selection event caused by the programmatic default selection
    var skipNextSelection = true

    /**
     * The layout has to be set before initViews, because every findViewById call there depends on
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initViews()
        observeUser()

    }

    private fun initViews() {


        setupSpinner()
        var textAllPush = findViewById<TextView>(ViewIds.tv_label_all_push)
        boldWord(textAllPush, getString(R.string.profile_app_settings_push_all_bold))

        var textFamilyPush = findViewById<TextView>(ViewIds.tv_label_family_member_push)
        boldWord(
            textFamilyPush, getString(R.string.profile_app_settings_push_family_enter_bold)
        )

        var textGuestPush = findViewById<TextView>(ViewIds.tv_label_guest_push)
        boldWord(textGuestPush, getString(R.string.profile_app_settings_push_guest_enter_bold))


        val switchReceiveGuestPush = findViewById<Switch>(ViewIds.switch_receive_guest_push)
        // Each toggle sends a fresh update body, so the cached name and last user type are copied
        // in alongside the new pushGuest value.
        switchReceiveGuestPush.setOnCheckedChangeListener { _, isChecked ->

            val userUpdateBodyModel = UserUpdateBodyModel()
            // CacheStore.currentUser is force-unwrapped, so a current user must already be cached
            // before this screen opens, or this throws.
            userUpdateBodyModel.name = CacheStore.currentUser!!.name
            userUpdateBodyModel.privatePin = ""
            userUpdateBodyModel.lastUserType = CacheStore.currentUser!!.lastUserType
            userUpdateBodyModel.pushGuest = isChecked
            updateUser(CacheStore.currentUser!!.id, userUpdateBodyModel)

        }
        switchReceiveGuestPush.isChecked = CacheStore.currentUser!!.pushGuest

        val back: TextView = findViewById(ViewIds.tv_back)
        back.setOneClickListener {
            onBackPressed()
        }

        // The label shows the appearance the screens use (BaseActivity applies the stored one).
        findViewById<TextView>(ViewIds.tv_appearance_subtitle).text = when (AppCompatDelegate.getDefaultNightMode()) {
            // Any other night mode, such as follow-system, falls through to the system-default
            // label.
            AppCompatDelegate.MODE_NIGHT_NO -> getString(R.string.appearence_light_mode)
            AppCompatDelegate.MODE_NIGHT_YES -> getString(R.string.appearence_dark_mode)
            else -> getString(R.string.appearence_system_default)
        }
        val appearanceTypeLayout: NeumorphCardView = findViewById(ViewIds.appearance_bg)

        appearanceTypeLayout.setOneClickListener {
            cycleAppearanceMode()
        }

    }

    /**
     * Apply new language and restart the app to apply changes
     */
    private fun applyLanguage(index: Int) {
        // Every index other than koreanIndex maps to English, so position 0 gives "en" and
        // position 1 gives "ko".
        val languageTag = when (index) {
            koreanIndex -> "ko"
            else -> "en"
        }

        // 1. Save selected language
        AppPreferences.getInstance(this).language = languageTag

        // 2. Install language split
        installLanguageModule(languageTag)

        // 3. Restart app cleanly
        val launchIntent =
            baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)!!
        // Combining CLEAR_TASK with NEW_TASK removes the existing task, so the launch activity
        // starts fresh under the new language.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        finish()
        startActivity(launchIntent)
    }

    /**
     * Reload the user details
     */
    private fun refreshData() {
        viewModel.getUser()
    }

    /**
     * Request installation of the language split for the selected language
     */
    private fun installLanguageModule(langTag: String) {
        // The install task returned by startInstall is not awaited, so the relaunch in
        // applyLanguage goes ahead right after the request is made.
        val manager = SplitInstallManagerFactory.create(this)
        val request = SplitInstallRequest.newBuilder()
            .addLanguage(Locale.forLanguageTag(langTag))
            .build()
        manager.startInstall(request)
    }


    /**
     * cycle through app appearance
     */
    private fun cycleAppearanceMode() {
        val appearance: TextView = findViewById(ViewIds.tv_appearance_subtitle)

        // The label currently shown decides the next step: system default goes to light, light to
        // dark, and dark back to system default. The preference stores the label string itself. If
        // the text matches none of the three, nothing is stored.
        when (appearance.text) {
            getString(R.string.appearence_system_default) -> {
                AppPreferences.getInstance(this).appearance =
                    getString(R.string.appearence_light_mode)
                appearance.text = getString(R.string.appearence_light_mode)
            }

            getString(R.string.appearence_light_mode) -> {
                AppPreferences.getInstance(this).appearance = getString(R.string.appearence_dark_mode)
                appearance.text = getString(R.string.appearence_dark_mode)
            }

            getString(R.string.appearence_dark_mode) -> {
                AppPreferences.getInstance(this).appearance = getString(R.string.appearence_system_default)
                appearance.text = getString(R.string.appearence_system_default)
            }
        }

        // This runs after every tap, including when no branch matched.
        applyAppearanceMode()
    }


    /**
     * Setup Spinner for languages
     */
    private fun setupSpinner() {
        val list = ArrayList<String>()
        spinnerAdapter = SpinnerAdapter(this, list)
        // The order of these adds fixes the positions that englishIndex and koreanIndex refer to.
        list.add(getString(R.string.profile_app_settings_app_language_english))
        list.add(getString(R.string.profile_app_settings_app_language_korea))

        val spinner = findViewById<Spinner>(ViewIds.spinner)
        spinner.adapter = spinnerAdapter

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // guard block for avoiding the trigger caused by the default selection
                if (skipNextSelection) {
                    // Clearing the flag here means that later selections made by the user reach
                    // applyLanguage.
                    skipNextSelection = false
                    return
                }

                applyLanguage(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        AppUtils.instance.applyDropdownWidthFix(spinner)

        // The 50dp offset is converted to pixels, and toInt drops any fractional part.
        val verticalOffsetPx = AppUtils.instance.dpToPx(this, 50f)
        spinner.dropDownVerticalOffset = verticalOffsetPx.toInt()

        // This is called after the listener is attached, so the skip flag swallows the callback
        // caused by this programmatic selection.
        selectCurrentLanguage()
    }

    /**
     * Select correct spinner default value based on the default locale
     */
    private fun selectCurrentLanguage() {
        // Setting the flag again means the selection made below is skipped, even if this method is
        // called more than once.
        skipNextSelection = true
        // Only the language code counts, so "ko" selects Korean and any other code, such as "fr",
        // falls back to English.
        val currentLang = Locale.getDefault().language

        val index = when (currentLang) {
            "ko" -> koreanIndex
            else -> englishIndex
        }

        findViewById<Spinner>(ViewIds.spinner).setSelection(index)
    }


    private fun observeUser() {
        // The observer is bound to this activity's lifecycle, so updates are only delivered while
        // the screen is active.
        viewModel.updateUserResult.observe(this) {
            if (it != null && it.result.code == ResultCode.SUCCESS.value) {
                // no further action after a successful update
            }

        }

    }

    private fun updateUser(id: String, body: UserUpdateBodyModel) {
        viewModel.updateUser(id, body)
    }


}
