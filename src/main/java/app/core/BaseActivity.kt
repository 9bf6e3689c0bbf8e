/*
 * Gives every screen that extends it a shared base: before creation its context gets the stored
 * language, and in onCreate the stored light or dark mode is applied to the whole process, the
 * cache is initialised and portrait is locked on most API levels. Subclasses call the setup*Input
 * methods to attach focus and text listeners to groups of card, EditText, hint label and button.
 * Those listeners drive setButtonActive or setButtonInactive, directly or through
 * updateButtonStateByText or updateButtonStateByLength. Span helpers rebuild a TextView's text
 * with colour or font spans. The message, progress and loading helpers keep one dialog each in
 * fields that the dismiss methods later clear. Sensor helpers read hub data from CacheStore and
 * map numeric sensor types to DeviceType values and names, and the navigation helpers start other
 * screens, most of them finishing this one.
 */
package app.core

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import app.adapter.DeviceType
import app.database.CacheStore
import app.data.type.PackageType
import app.data.type.DeviceType as SensorType
import app.ui.util.AppPreferences
import app.ui.util.CustomTypefaceSpan
import app.data.model.hub.WeatherCondition
import app.data.model.hub.WeatherRecord
import app.dialog.LoadingDialogFragment
import app.dialog.UpdateDialog
import app.progress.ProgressDialog
import app.snackbar.InfoToast

import com.evsato.premo.R
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.guest.welcome.WelcomeGuestActivity
import com.evsato.premo.home.MainActivity
import com.evsato.premo.signIn.NoAccountActivity
import com.evsato.premo.signIn.SelectUserTypeActivity
import com.evsato.premo.signIn.SignInActivity
import com.evsato.premo.startregister.HardwareTimeActivity
import com.evsato.premo.startregister.RegisterHubActivity
import com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView

/**
 * BaseActivity
 */
open class BaseActivity : AppCompatActivity() {

    private val tag = "BaseActivity"

    /**
     * Set to a main-looper Handler in onCreate, which replaces anything passed to setMainHandler
     * before then.
     */
    private var mainHandler: Handler? = null
    /**
     * Cleared, not disposed, in every onPause.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds only the fragment from the latest showLoading call, so dismissLoading closes that one
     * alone.
     */
    private var loadingDialog: LoadingDialogFragment? = null
    /**
     * Lazily created by showProgress and reset to null by dismissProgress, so at most one progress
     * dialog is tracked at a time.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Drops clicks that arrive within interval milliseconds of the last accepted click, then
     * forwards the rest to onOneClick.
     */
    class OneClickListener constructor(
        private val interval: Int = 1000,
        private val onOneClick: (view: View) -> Unit
    ) : View.OnClickListener {
        /**
         * Starts at 0 so the first click is accepted: elapsedRealtime counts from boot and is
         * normally far above the interval.
         */
        private var lastClickTime: Long = 0
        override fun onClick(view: View?) {
            val currentTime = SystemClock.elapsedRealtime()
            val elapsedTime = currentTime - lastClickTime
            // Example with the default 1000 ms: after an accepted click at 5000, a click at 5600
            // gives 600 and is dropped, and a click at 6100 gives 1100 and passes. Dropped clicks
            // do not move the window.
            if (elapsedTime < interval) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()
            onOneClick(view!!)
        }

    }

    /**
     * Turns the stored language preference into a Locale and returns a context configured with it;
     * attachBaseContext calls it before the activity's resources are created.
     */
    private fun applyLocale(context: Context): Context {
        val newLocale = AppPreferences.getInstance(context).language

        var locale = Locale.getDefault()
        // An empty preference keeps the current default locale. "pt-BR" splits into two parts and
        // becomes Locale("pt", "BR"), while "fr" or a string with three or more parts is passed
        // whole to Locale(String).
        if (newLocale != "") {
            locale =
                if (newLocale.split("-".toRegex()).toTypedArray().size == 2) {
                    val splitLocale =
                        newLocale.split("-".toRegex()).toTypedArray()[0]
                    val splitNation =
                        newLocale.split("-".toRegex()).toTypedArray()[1]
                    Locale(splitLocale, splitNation)
                } else {
                    Locale(newLocale)
                }
        }
        // Changes the process-wide default locale as well as this context's, so later formatting
        // calls outside this context also use it.
        Locale.setDefault(locale)

        // Both branches call setLocale and createConfigurationContext on the same configuration.
        // Below API 24 they differ only in the extra displayMetrics step.
        val appContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createLocaleContext(context, locale)
        } else {
            createLocaleContextLegacy(context, locale)
        }
        return appContext
    }

    /**
     * Used from API 24 on; it sets the locale on the context's current resource configuration and
     * builds a new context from that configuration.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun createLocaleContext(context: Context, locale: Locale): Context {
        val configuration: Configuration = context.resources.configuration
        configuration.setLocale(locale)

        return context.createConfigurationContext(configuration)
    }

    /**
     * Used below API 24; it returns a configuration context with the given locale.
     */
    @Suppress("DEPRECATION")
    @TargetApi(Build.VERSION_CODES.M)
    private fun createLocaleContextLegacy(context: Context, locale: Locale): Context {
        val configuration: Configuration = context.resources.configuration
        configuration.setLocale(locale)

        val localeContext = context.createConfigurationContext(configuration)

        context.resources.displayMetrics.setTo(context.resources.displayMetrics)

        return localeContext
    }

    /**
     * Swaps in the locale-adjusted context so that every string and resource this activity loads
     * follows the stored language.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            applyLocale(newBase!!)
        )
    }

    /**
     * Wires one input group: the hint text becomes the floating label, focus switches the card
     * between its active and idle colours, and typing enables the button only while the field has
     * text.
     */
    fun setupFocusableInput(
        inputcard: NeumorphCardView,
        edit_inputText: EditText,
        tv_hint: TextView,
        msg: String,
        btn: NeumorphButton
    ) {

        tv_hint.text = msg
        edit_inputText.hint = msg

        // On focus gain the in-field hint is cleared and the label above is shown. On focus loss
        // the label stays only if text remains, and the hint comes back.
        edit_inputText.onFocusChangeListener = View.OnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                edit_inputText.hint = ""
                inputcard.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                inputcard.strokeColor = ColorStateList.valueOf(
                    resources.getColor(R.color.premoTiger, null)
                )

                tv_hint.visibility = View.VISIBLE

                // This only changes the button's colours; the button's isEnabled state is set only
                // by the text watcher below.
                if (edit_inputText.text.isNotEmpty()) {
                    setButtonActive(btn)
                } else {
                    setButtonInactive(btn)
                }
            } else {
                if (edit_inputText.text.isNotEmpty()) {
                    tv_hint.visibility = View.VISIBLE
                } else {
                    tv_hint.visibility = View.GONE
                }

                edit_inputText.hint = msg
                inputcard.setBackgroundColor(resources.getColor(R.color.background_def, null))
                inputcard.strokeColor =
                    ColorStateList.valueOf(resources.getColor(R.color.middleGray_def, null))

            }
        }
        edit_inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Runs after every edit, including programmatic setText, so clearing the field
            // disables and greys the button at once.
            override fun afterTextChanged(editable: Editable) {
                if (edit_inputText.text.isNotEmpty()) {
                    btn.isEnabled = true
                    setButtonActive(btn)
                } else {
                    btn.isEnabled = false
                    setButtonInactive(btn)
                }
            }
        })
    }

    /**
     * Same focus styling as setupFocusableInput but without a button; no text listener is
     * attached, so only focus changes update the look.
     */
    fun setupSimpleInput(
        inputcard: NeumorphCardView,
        edit_inputText: EditText,
        tv_hint: TextView,
        msg: String
    ) {

        tv_hint.text = msg
        edit_inputText.hint = msg

        edit_inputText.onFocusChangeListener = View.OnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                edit_inputText.hint = ""
                inputcard.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                inputcard.strokeColor = ColorStateList.valueOf(
                    resources.getColor(R.color.premoTiger, null)
                )

                tv_hint.visibility = View.VISIBLE

            } else {
                if (edit_inputText.text.isNotEmpty()) {
                    tv_hint.visibility = View.VISIBLE
                } else {
                    tv_hint.visibility = View.GONE
                }

                edit_inputText.hint = msg
                inputcard.setBackgroundColor(resources.getColor(R.color.background_def, null))
                inputcard.strokeColor =
                    ColorStateList.valueOf(resources.getColor(R.color.middleGray_def, null))

            }
        }
    }

    /**
     * Grey fill, flattened shadows and grey text. It changes only the look; callers set isEnabled
     * separately.
     */
    fun setButtonInactive(btn: NeumorphButton) {

        btn.setBackgroundColor(resources.getColor(R.color.middleGray_80_def, null))
        btn.shadowColorDark = resources.getColor(R.color.background_def, null)
        btn.shadowColorLight = resources.getColor(R.color.background_def, null)
        btn.setTextColor(resources.getColor(R.color.middleGray_def, null))
    }

    /**
     * Enables the button only when both fields have at least one character each; otherwise it
     * disables and greys it.
     */
    fun updateButtonStateByText(
        pincode: EditText,
        pincodeConfirm: EditText,
        btn: NeumorphButton
    ) {
        if (pincode.text.isNotEmpty() && pincodeConfirm.text.isNotEmpty()) {
            btn.isEnabled = true
            setButtonActive(btn)
        } else {
            btn.isEnabled = false
            setButtonInactive(btn)
        }
    }

    fun updateButtonStateByLength(
        pincode: EditText,
        pincodeConfirm: EditText,
        btn: NeumorphButton
    ) {

        // The check uses "greater than 4", so each field needs at least five characters: lengths 5
        // and 5 enable the button, and 4 and 9 do not.
        if (pincode.text.length > 4 && pincodeConfirm.text.length > 4) {
            btn.isEnabled = true
            setButtonActive(btn)
        } else {
            btn.isEnabled = false
            setButtonInactive(btn)
        }
    }

    /**
     * Counterpart of setButtonInactive: accent fill, light and dark shadows, and white text.
     */
    fun setButtonActive(btn: NeumorphButton) {

        btn.setBackgroundColor(resources.getColor(R.color.premoTiger, null))
        btn.shadowColorDark = resources.getColor(R.color.premoshadow_def, null)
        btn.shadowColorLight = resources.getColor(R.color.ghostWhite_def, null)
        btn.setTextColor(resources.getColor(R.color.white, null))
    }

    /**
     * Returns true at the first element whose type matches; an empty list gives false.
     */
    fun hasSensorOfType(deviceTypeReg: DeviceType, sensorList: ArrayList<WeatherCondition>): Boolean {
        var hasSensorOfType = false
        for (myDevice in sensorList) {
            if (myDevice.type == deviceTypeReg) {
                hasSensorOfType = true
                break
            }
        }
        return hasSensorOfType
    }

    /**
     * Collects, for every cached hub whose id equals hubId, the devices whose type equals
     * sensorType exactly, each wrapped in a new WeatherRecord. An unknown hubId or no match gives
     * an empty list.
     */
    fun getSensorsOfHub(hubId: String, sensorType: Int): ArrayList<WeatherRecord> {
        val myDevices: ArrayList<WeatherRecord> = ArrayList()
        // Each call rebuilds the hub list from CacheStore, so CacheStore must already be
        // initialised; onCreate does that.
        for (myHub in CacheStore.buildZHubs()) {
            if (myHub.id == hubId) {
                // A null device list is replaced with an empty one before the devices are read.
                if (myHub.deviceList == null) {
                    myHub.deviceList = ArrayList()
                }
                for (myDevice in myHub.deviceList!!) {
                    if (myDevice.type == sensorType) {
                        val weatherRecord = WeatherRecord()
                        weatherRecord.id = myDevice.type
                        weatherRecord.city = myDevice.id
                        weatherRecord.region = myDevice.name
                        weatherRecord.country = myDevice.modelName
                        myDevices.add(weatherRecord)
                    }
                }
            }
        }
        return myDevices
    }

    /**
     * Maps a numeric sensor type to the adapter's DeviceType. Keep its branches in step with
     * getSensorTypeName, which tests the same values in the same order.
     */
    fun sensorTypeToDeviceType(sensorType: Int): DeviceType {
        var deviceType = DeviceType.UNKNOWN

        if (sensorType == SensorType.Z_WAVE_HUB_PREMO.value) {
            deviceType = DeviceType.Z_WAVE_HUB
        } else if (sensorType == SensorType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value) {
            deviceType = DeviceType.DOOR_SENSOR
        } else if (sensorType == SensorType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value) {
            deviceType = DeviceType.SMOKE_SENSOR
        } else if (sensorType == SensorType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value) {
            deviceType = DeviceType.MOTION_SENSOR
        } else if (sensorType == SensorType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value) {
            deviceType = DeviceType.ENVIRONMENT_SENSOR
        } else if (sensorType == SensorType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value) {
            deviceType = DeviceType.GAS_SENSOR
        } else if (sensorType in 2000..2999) {
            deviceType = DeviceType.DOOR_LOCK
        }
        return deviceType
    }

    /**
     * Returns a display name for the same cases as sensorTypeToDeviceType. The hub name and the
     * "Unknown" fallback are fixed literals; all other names are string resources in the current
     * locale.
     */
    fun getSensorTypeName(sensorType: Int): String {
        var sensorName = "Unknown"

        if (sensorType == SensorType.Z_WAVE_HUB_PREMO.value) {
            sensorName = "Z-Wave Hub"
        } else if (sensorType == SensorType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value) {
            sensorName = getString(R.string.door_sensor)
        } else if (sensorType == SensorType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value) {
            sensorName = getString(R.string.smoke_sensor)
        } else if (sensorType == SensorType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value) {
            sensorName = getString(R.string.motion_sensor)
        } else if (sensorType == SensorType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value) {
            sensorName = getString(R.string.environment_sensor)
        } else if (sensorType == SensorType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value) {
            sensorName = getString(R.string.gas_sensor)
        } else if (sensorType in 2000..2999) {
            sensorName = getString(R.string.premo_lock)
        }
        return sensorName
    }

    /**
     * Wires two fields behind one button: the first has a clear button, the second has a clear
     * button and a show/hide toggle. The button is enabled only while both fields have text, and
     * both fields' focus and text listeners re-check this.
     */
    fun setupClearableInputs(
        inputcard: NeumorphCardView,
        edit_inputText: EditText,
        tv_hint: TextView,
        msg: String,
        btn_textClear: ImageButton,
        inputcard2: NeumorphCardView,
        edit_inputText2: EditText,
        tv_hint2: TextView,
        msg2: String,
        btn_textClear2: ImageButton,
        btn_showHide2: ImageView,
        btn: NeumorphButton
    ) {

        tv_hint.text = msg
        edit_inputText.hint = msg

        // setText("") fires this field's text watcher, which hides the clear button and re-checks
        // the action button.
        btn_textClear.setOnClickListener {
            edit_inputText.setText("")
        }

        edit_inputText.onFocusChangeListener = View.OnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                edit_inputText.hint = ""
                inputcard.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                inputcard.strokeColor = ColorStateList.valueOf(
                    resources.getColor(R.color.premoTiger, null)
                )

                // The clear button is shown on focus only if there is text; on focus loss it is
                // hidden with INVISIBLE, which keeps its layout space, unlike GONE in the text
                // watcher.
                if (edit_inputText.text.isNotEmpty()) {
                    btn_textClear.visibility = View.VISIBLE
                }
                tv_hint.visibility = View.VISIBLE

            } else {
                if (edit_inputText.text.isNotEmpty()) {
                    tv_hint.visibility = View.VISIBLE
                } else {
                    tv_hint.visibility = View.GONE
                }

                edit_inputText.hint = msg
                inputcard.setBackgroundColor(resources.getColor(R.color.background_def, null))
                inputcard.strokeColor =
                    ColorStateList.valueOf(resources.getColor(R.color.middleGray_def, null))
                btn_textClear.visibility = View.INVISIBLE

            }
            // Runs on both focus gain and loss, so moving between fields keeps the button in step
            // even without any edit.
            updateButtonStateByText(edit_inputText, edit_inputText2, btn)
        }

        edit_inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {

                if (editable.isNotEmpty()) {
                    btn_textClear.visibility = View.VISIBLE
                } else {
                    btn_textClear.visibility = View.GONE
                }

                updateButtonStateByText(edit_inputText, edit_inputText2, btn)
            }
        })
        tv_hint2.text = msg2
        edit_inputText2.hint = msg2

        // The toggle's view tag holds the current state. A tag of exactly "Show" reveals the text;
        // any other tag, including none from the layout, switches to masked text and sets the tag
        // to "Show".
        btn_showHide2.setOnClickListener {
            if (btn_showHide2.tag == "Show") {
                edit_inputText2.transformationMethod = HideReturnsTransformationMethod.getInstance()
                btn_showHide2.tag = "Hide"
                btn_showHide2.setBackgroundResource(R.drawable.ic_hide)
            } else {
                edit_inputText2.transformationMethod = PasswordTransformationMethod.getInstance()
                btn_showHide2.tag = "Show"
                btn_showHide2.setBackgroundResource(R.drawable.ic_show)
            }
        }

        btn_textClear2.setOnClickListener {
            edit_inputText2.setText("")
        }

        // On focus the keyboard is requested and the letter spacing widens to 0.4. On focus loss
        // the spacing is first set to 0.0 and then restored below if text remains, so only an
        // empty, unfocused field has normal spacing.
        edit_inputText2.onFocusChangeListener = View.OnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                showKeyboard(edit_inputText2)
                edit_inputText2.letterSpacing = 0.4F
                edit_inputText2.hint = ""
                inputcard2.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                inputcard2.strokeColor = ColorStateList.valueOf(
                    resources.getColor(R.color.premoTiger, null)
                )

                if (edit_inputText2.text.isNotEmpty()) {
                    btn_textClear2.visibility = View.VISIBLE
                    btn_showHide2.visibility = View.VISIBLE
                } else {
                    btn_textClear2.visibility = View.GONE
                    btn_showHide2.visibility = View.GONE
                }

                tv_hint2.visibility = View.VISIBLE

            } else {
                if (edit_inputText2.text.isNotEmpty()) {
                    tv_hint2.visibility = View.VISIBLE
                } else {
                    tv_hint2.visibility = View.GONE
                }
                edit_inputText2.letterSpacing = 0.0F
                edit_inputText2.hint = msg2
                inputcard2.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.background_def))
                inputcard2.strokeColor =
                    ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.middleGray_def))

                btn_textClear2.visibility = View.GONE
                btn_showHide2.visibility = View.GONE

                if (edit_inputText2.text.isNotEmpty()) {
                    edit_inputText2.letterSpacing = 0.4F
                }
            }


            // Uses the text-only rule; unlike setupPasswordInputs there is no minimum length here.
            updateButtonStateByText(edit_inputText, edit_inputText2, btn)
        }

        edit_inputText2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {


                if (editable.isNotEmpty()) {
                    btn_textClear2.visibility = View.VISIBLE
                    btn_showHide2.visibility = View.VISIBLE
                } else {
                    btn_textClear2.visibility = View.GONE
                    btn_showHide2.visibility = View.GONE
                }

                updateButtonStateByText(edit_inputText, edit_inputText2, btn)

            }
        })
    }

    /**
     * Input helper like setupFocusableInput, plus the keyboard request and letter spacing used by
     * the password fields.
     */
    fun setupNumericInput(
        inputcard: NeumorphCardView,
        edit_inputText: EditText,
        tv_hint: TextView,
        msg: String,
        btn: NeumorphButton
    ) {

        tv_hint.text = msg

        edit_inputText.hint = msg

        // The input type set here replaces whatever the layout declared for this field.
        edit_inputText.inputType = InputType.TYPE_CLASS_TEXT

        edit_inputText.onFocusChangeListener = View.OnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                showKeyboard(edit_inputText)
                edit_inputText.letterSpacing = 0.4F
                edit_inputText.hint = ""
                inputcard.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                inputcard.strokeColor = ColorStateList.valueOf(
                    resources.getColor(R.color.premoTiger, null)
                )

                tv_hint.visibility = View.VISIBLE

            } else {
                if (edit_inputText.text.isNotEmpty()) {
                    tv_hint.visibility = View.VISIBLE
                } else {
                    tv_hint.visibility = View.GONE
                }
                edit_inputText.letterSpacing = 0.0F
                edit_inputText.hint = msg
                inputcard.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.background_def))
                inputcard.strokeColor =
                    ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.middleGray_def))

                if (edit_inputText.text.isNotEmpty()) {
                    edit_inputText.letterSpacing = 0.4F
                }
            }
            // After any focus change the button's enabled state and look follow whether the field
            // has text, just as in the text watcher.
            if (edit_inputText.text.isNotEmpty()) {
                btn.isEnabled = true
                setButtonActive(btn)
            } else {
                btn.isEnabled = false
                setButtonInactive(btn)
            }
        }
        edit_inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (edit_inputText.text.isNotEmpty()) {
                    btn.isEnabled = true
                    setButtonActive(btn)
                } else {
                    btn.isEnabled = false
                    setButtonInactive(btn)
                }
            }
        })
    }

    /**
     * Wires two masked fields that each have a clear button and a show/hide toggle. The button is
     * enabled only when both fields have at least five characters (updateButtonStateByLength).
     */
    fun setupPasswordInputs(
        inputcard: NeumorphCardView,
        edit_inputText: EditText,
        tv_hint: TextView,
        msg: String,
        btn_textClear: ImageButton,
        btn_showHide: ImageView,
        inputcard2: NeumorphCardView,
        edit_inputText2: EditText,
        tv_hint2: TextView,
        msg2: String,
        btn_textClear2: ImageButton,
        btn_showHide2: ImageView,
        btn: NeumorphButton
    ) {
        tv_hint.text = msg
        edit_inputText.hint = msg

        // Same tag-driven toggle as in setupClearableInputs: only a tag of "Show" reveals the
        // text, and every other tag value masks it.
        btn_showHide.setOnClickListener {
            if (btn_showHide.tag == "Show") {
                edit_inputText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                btn_showHide.tag = "Hide"
                btn_showHide.setBackgroundResource(R.drawable.ic_hide)
            } else {
                edit_inputText.transformationMethod = PasswordTransformationMethod.getInstance()
                btn_showHide.tag = "Show"
                btn_showHide.setBackgroundResource(R.drawable.ic_show)
            }
        }
        btn_textClear.setOnClickListener { edit_inputText.setText("") }
        edit_inputText.onFocusChangeListener = View.OnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                showKeyboard(edit_inputText)
                edit_inputText.letterSpacing = 0.4F
                edit_inputText.hint = ""
                inputcard.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                inputcard.strokeColor = ColorStateList.valueOf(
                    resources.getColor(R.color.premoTiger, null)
                )

                if (edit_inputText.text.isNotEmpty()) {
                    btn_textClear.visibility = View.VISIBLE
                    btn_showHide.visibility = View.VISIBLE
                } else {
                    btn_textClear.visibility = View.GONE
                    btn_showHide.visibility = View.GONE
                }

                tv_hint.visibility = View.VISIBLE

            } else {
                if (edit_inputText.text.isNotEmpty()) {
                    tv_hint.visibility = View.VISIBLE
                } else {
                    tv_hint.visibility = View.GONE
                }
                edit_inputText.letterSpacing = 0.0F
                edit_inputText.hint = msg
                inputcard.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.background_def))
                inputcard.strokeColor =
                    ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.middleGray_def))

                btn_textClear.visibility = View.GONE
                btn_showHide.visibility = View.GONE

                if (edit_inputText.text.isNotEmpty()) {
                    edit_inputText.letterSpacing = 0.4F
                }
            }
            // Re-checked on focus changes as well as edits, using the same length rule for both
            // fields.
            updateButtonStateByLength(edit_inputText, edit_inputText2, btn)
        }
        edit_inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    btn_textClear.visibility = View.VISIBLE
                    btn_showHide.visibility = View.VISIBLE
                } else {
                    btn_textClear.visibility = View.GONE
                    btn_showHide.visibility = View.GONE
                }
                updateButtonStateByLength(edit_inputText, edit_inputText2, btn)
            }
        })
        tv_hint2.text = msg2
        edit_inputText2.hint = msg2
        btn_showHide2.setOnClickListener {
            if (btn_showHide2.tag == "Show") {
                edit_inputText2.transformationMethod = HideReturnsTransformationMethod.getInstance()
                btn_showHide2.tag = "Hide"
                btn_showHide2.setBackgroundResource(R.drawable.ic_hide)
            } else {
                edit_inputText2.transformationMethod = PasswordTransformationMethod.getInstance()
                btn_showHide2.tag = "Show"
                btn_showHide2.setBackgroundResource(R.drawable.ic_show)
            }
        }
        btn_textClear2.setOnClickListener { edit_inputText2.setText("") }
        edit_inputText2.onFocusChangeListener = View.OnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                showKeyboard(edit_inputText2)
                edit_inputText2.letterSpacing = 0.4F
                edit_inputText2.hint = ""
                inputcard2.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                inputcard2.strokeColor = ColorStateList.valueOf(
                    resources.getColor(R.color.premoTiger, null)
                )

                if (edit_inputText2.text.isNotEmpty()) {
                    btn_textClear2.visibility = View.VISIBLE
                    btn_showHide2.visibility = View.VISIBLE
                } else {
                    btn_textClear2.visibility = View.GONE
                    btn_showHide2.visibility = View.GONE
                }
                tv_hint2.visibility = View.VISIBLE

            } else {
                if (edit_inputText2.text.isNotEmpty()) {
                    tv_hint2.visibility = View.VISIBLE
                } else {
                    tv_hint2.visibility = View.GONE
                }
                edit_inputText2.letterSpacing = 0.0F
                edit_inputText2.hint = msg2
                inputcard2.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.background_def))
                inputcard2.strokeColor =
                    ColorStateList.valueOf(ContextCompat.getColor(baseContext, R.color.middleGray_def))

                btn_textClear2.visibility = View.GONE
                btn_showHide2.visibility = View.GONE

                if (edit_inputText2.text.isNotEmpty()) {
                    edit_inputText2.letterSpacing = 0.4F
                }
            }
            updateButtonStateByLength(edit_inputText, edit_inputText2, btn)
        }
        edit_inputText2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    btn_textClear2.visibility = View.VISIBLE
                    btn_showHide2.visibility = View.VISIBLE
                } else {
                    btn_textClear2.visibility = View.GONE
                    btn_showHide2.visibility = View.GONE
                }
                updateButtonStateByLength(edit_inputText, edit_inputText2, btn)
            }
        })
    }

    /**
     * onCreate replaces the value set here if this is called earlier.
     */
    fun setMainHandler(mainHandler: Handler?) {
        this.mainHandler = mainHandler
    }

    fun getMainHandler(): Handler? {
        return mainHandler
    }

    /**
     * Each call installs a new OneClickListener, so every view gets its own debounce timer with
     * the default 1000 ms.
     */
    fun View.setOneClickListener(onClick: (View) -> Unit) {
        setOnClickListener(OneClickListener { onClick(it) })
    }

    /**
     * If the given activity is finishing or destroyed, any tracked dialog is dismissed instead of
     * shown. Otherwise the tracked dialog is reused, or created for that activity when there is
     * none.
     */
    fun showProgress(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) {
            dismissProgress()
        } else {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity)
            }
            progressDialog?.show()
        }

    }

    /**
     * The current layout must contain R.id.layout_coordinator. The result is assigned to a
     * non-null View, so a missing view throws at the lookup, before anything is posted to the UI
     * thread.
     */
    fun showSpannedMessage(duration: Int, msg: SpannableString) {
        val view: View = findViewById(R.id.layout_coordinator)
        runOnUiThread {
            InfoToast.showSpannableToast(this@BaseActivity, view, duration, msg)
        }
    }

    /**
     * Plain-text variant of showSpannedMessage, with the same layout requirement.
     */
    fun showMessage(duration: Int, msg: String) {
        val view: View = findViewById(R.id.layout_coordinator)
        runOnUiThread {
            InfoToast.showTextToast(this@BaseActivity, view, duration, msg)
        }
    }

    /**
     * Character.toChars gives two chars for code points above 0xFFFF; for example, 0x1F600 becomes
     * a surrogate pair. An invalid code point throws IllegalArgumentException.
     */
    fun codePointToString(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    /**
     * Clearing focus after hiding the keyboard fires the focus-change listeners set up above, so
     * the field's card goes back to its idle style.
     */
    fun hideKeyboard(editText: EditText) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }

    /**
     * Focus is requested first so that the input method attaches to this field; SHOW_IMPLICIT only
     * asks, and the system may still not show the keyboard.
     */
    fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Colours only the first occurrence of word. For "Tap Next now" and "Next", indexOf gives 4
     * and the span covers 4 to 8. If the word is absent, startPos is -1 and no span is added.
     */
    fun highlightWordBlue(content: TextView, word: String) {
        val text = content.text.toString()
        val startPos = text.indexOf(word)
        val endPos = startPos + word.length
        // The new text is built from the plain string, so spans set earlier on this TextView, for
        // example by boldWord, are lost even when the word is not found.
        val spanBuilder = SpannableString(text)
        if (startPos >= 0 && endPos >= 0) {
            spanBuilder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.dodgerBlue, null)),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        content.text = spanBuilder
    }

    /**
     * Same as highlightWordBlue with the red colour resource.
     */
    fun highlightWordRed(content: TextView, word: String) {
        val text = content.text.toString()
        val startPos = text.indexOf(word)
        val endPos = startPos + word.length
        val spanBuilder = SpannableString(text)
        if (startPos >= 0 && endPos >= 0) {
            spanBuilder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.johnRed, null)),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        content.text = spanBuilder
    }

    /**
     * Same as highlightWordBlue with the accent colour resource.
     */
    fun highlightWordTiger(content: TextView, word: String) {
        val text = content.text.toString()
        val startPos = text.indexOf(word)
        val endPos = startPos + word.length
        val spanBuilder = SpannableString(text)
        if (startPos >= 0 && endPos >= 0) {
            spanBuilder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.premoTiger, null)),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        content.text = spanBuilder
    }

    /**
     * Returns a new SpannableString with the first occurrence of word in the bold font, or none if
     * it is absent. The TextView is not touched, so the result can go to showSpannedMessage or be
     * combined by the caller.
     */
    fun makeBoldSpan(str: String, word: String): SpannableString {
        val startPos = str.indexOf(word)
        val endPos = startPos + word.length
        val spanBuilder = SpannableString(str)
        if (startPos >= 0 && endPos >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_bold)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spanBuilder
    }

    /**
     * Bolds the first occurrence of word in the TextView's current text.
     */
    fun boldWord(content: TextView, word: String) {
        val text = content.text.toString()
        val startPos = text.indexOf(word)
        val endPos = startPos + word.length
        val spanBuilder = SpannableString(text)
        if (startPos >= 0 && endPos >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_bold)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Unlike the highlight helpers, the text is replaced only when the word is found, so a
            // missing word leaves the view and its existing spans as they were.
            content.text = spanBuilder
        }

    }

    /**
     * Each word is searched on its own from the start of the text, so only the first occurrence of
     * each is bolded. A word that is missing is skipped, but the text is still rebuilt without
     * earlier spans.
     */
    fun boldTwoWords(content: TextView, word1: String, word2: String) {
        val text = content.text.toString()
        val startPos = text.indexOf(word1)
        val endPos = startPos + word1.length

        val startPos2 = text.indexOf(word2)
        val endPos2 = startPos2 + word2.length

        val spanBuilder = SpannableString(text)
        if (startPos >= 0 && endPos >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_bold)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (startPos2 >= 0 && endPos2 >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_bold)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos2,
                endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        content.text = spanBuilder
    }

    /**
     * Three-word version of boldTwoWords with the same first-occurrence and missing-word rules.
     */
    fun boldThreeWords(content: TextView, word1: String, word2: String, word3: String) {
        val text = content.text.toString()
        val startPos = text.indexOf(word1)
        val endPos = startPos + word1.length

        val startPos2 = text.indexOf(word2)
        val endPos2 = startPos2 + word2.length

        val startPos3 = text.indexOf(word3)
        val endPos3 = startPos3 + word3.length


        val spanBuilder = SpannableString(text)
        if (startPos >= 0 && endPos >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_bold)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (startPos2 >= 0 && endPos2 >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_bold)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos2,
                endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }
        if (startPos3 >= 0 && endPos3 >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_bold)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos3,
                endPos3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        content.text = spanBuilder
    }

    /**
     * Like boldTwoWords but with the medium font.
     */
    fun mediumTwoWords(content: TextView, word1: String, word2: String) {
        val text = content.text.toString()
        val startPos = text.indexOf(word1)
        val endPos = startPos + word1.length

        val startPos2 = text.indexOf(word2)
        val endPos2 = startPos2 + word2.length

        val spanBuilder = SpannableString(text)
        if (startPos >= 0 && endPos >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_medium)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (startPos2 >= 0 && endPos2 >= 0) {
            val customFont = ResourcesCompat.getFont(this, R.font.notosans_medium)!!
            spanBuilder.setSpan(
                CustomTypefaceSpan("", customFont),
                startPos2,
                endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        content.text = spanBuilder
    }

    /**
     * Creates and shows a new loading fragment on every call, replacing the stored reference.
     */
    fun showLoading(previous: String) {
        loadingDialog = LoadingDialogFragment.newInstance(previous)
        loadingDialog!!.show(this.supportFragmentManager, "LoadingDialogFragment")
    }

    /**
     * Must follow showLoading, because the non-null assertion throws while loadingDialog is still
     * null.
     */
    fun dismissLoading() {
        loadingDialog!!.dismiss()
    }

    /**
     * Public entry point for closing the progress dialog from showProgress; the loading fragment
     * is closed only by dismissLoading.
     */
    fun dismissDialog() {
        dismissProgress()
    }

    /**
     * Setting the field to null makes the next showProgress create a fresh dialog for whatever
     * activity it is given.
     */
    private fun dismissProgress() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    /**
     * Starts the destination and then finishes this activity, so back does not return here;
     * openGuestMain, openSelectUserType, openLinkWithAirbnb, openRegisterHub and openHardwareTime
     * follow the same pattern.
     */
    fun openMain() {
        MainActivity.start(this)
        finish()
    }

    /**
     * With no message the plain start is used; otherwise the message is passed on to be shown
     * there. This activity finishes in both cases.
     */
    fun navigateSignIn(toastMsg: String? = null) {
        if (toastMsg == null) {
            SignInActivity.start(this)
        } else {
            SignInActivity.startWithToast(this, toastMsg)
        }
        finish()
    }

    fun openGuestMain() {
        GuestMainActivity.start(this)
        finish()
    }

    /**
     * root selects WelcomeGuestActivity.startNewTask; otherwise the plain start is used.
     */
    fun navigateWelcomeGuest(root: Boolean = true) {
        if (root) {
            WelcomeGuestActivity.startNewTask(this)
        } else {
            WelcomeGuestActivity.start(this)
        }
    }



    fun openSelectUserType() {
        SelectUserTypeActivity.start(this)
        finish()
    }

    /**
     * Does not finish this activity, so back returns here; navigateWelcomeGuest also leaves this
     * activity running.
     */
    fun openNoAccount(email: String, id: String) {
        NoAccountActivity.start(this, email, id)
    }

    fun openLinkWithAirbnb() {
        LinkWithAirbnbActivity.start(this)
        finish()
    }

    fun openRegisterHub() {
        RegisterHubActivity.launch(this)
        finish()
    }

    fun openHardwareTime() {
        HardwareTimeActivity.launch(this)
        finish()
    }

    /**
     * Null or any unrecognised type gives the standard plan name. Prepaid types append the
     * prepayment string in brackets with no space, as in pro_plan + "(" + prepayment + ")".
     */
    fun getPlanName(type: String?): String {
        var planName = getString(R.string.standard_plan)
        when {
            type == PackageType.PKG_PRM.value -> {
                planName = getString(R.string.pro_plan)
            }
            type == PackageType.PKG_PRM_PRE_PAID.value -> {
                planName = getString(R.string.pro_plan) + "(" + getString(R.string.prepayment) + ")"
            }
            type == PackageType.PKG_STD.value -> {
                planName = getString(R.string.standard_plan)

            }
            type == PackageType.PKG_STD_PRE_PAID.value -> {
                planName = getString(R.string.standard_plan) + "(" + getString(R.string.prepayment) + ")"
            }
        }
        return planName
    }

    /**
     * Set by the first back press at the task root and reset to false by the delayed task two
     * seconds later.
     */
    private var backPressedOnce = false
    override fun onBackPressed() {
        if (isTaskRoot) {
            // A second back press within two seconds leaves the task root
            if (backPressedOnce) {
                super.onBackPressed()
                return
            }
            backPressedOnce = true
            Toast.makeText(this, getString(R.string.back_button_again), Toast.LENGTH_SHORT).show()
            // The reset is posted without a reference, so it still runs two seconds after the
            // press even if a second press has already left.
            Handler().postDelayed({
                backPressedOnce = false
            }, 2000)
        } else {
            // Activities that are not the task root go back normally on a single press.
            super.onBackPressed()
        }
    }

    private fun exitApp() {
        moveTaskToBack(true)
        finishAndRemoveTask()
        Process.killProcess(Process.myPid())
    }

    /**
     * Subclasses must call super.onCreate before using the cache or mainHandler, since both are
     * set up here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainHandler = Handler(Looper.getMainLooper())
        // Must run before any sensor helper, because getSensorsOfHub reads hubs from CacheStore.
        CacheStore.initialize(this)
        // This sets the night mode for the whole process, not just this activity, so every screen
        // starts in the stored appearance.
        applyAppearanceMode()
        // On API 26 no orientation is requested here; on every other level the activity is locked
        // to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onPause() {
        super.onPause()
        // clear disposes current subscriptions but keeps the container usable, so anything added
        // after resuming is still tracked.
        disposables.clear()
    }

    /**
     * The wrapper removes itself after the first value it is given, so the observer fires at most
     * once. If the LiveData already holds a value, that current value is the one delivered when
     * the owner becomes active.
     */
    fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
        observe(lifecycleOwner, object : Observer<T> {
            override fun onChanged(t: T?) {
                observer.onChanged(t)
                removeObserver(this)
            }
        })
    }

    /**
     * Tries the store app's market scheme first; if starting that intent throws, for example
     * because no app handles it, the web page for the same listing is opened instead.
     */
    private fun openPlayStore() {
        try {
            val uri = Uri.parse("market://details?id=" + "com.example.homeapp")
            startActivity(
                Intent(
                Intent.ACTION_VIEW,
                uri
            )
            )
        } catch (e: Exception) {
            val uri =
                Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.homeapp")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * Shows the update dialog; its update action opens the store listing through openPlayStore.
     */
    fun showUpdateDialog() {
        val ft = supportFragmentManager
        val updateDialogFragment = UpdateDialog.newInstance()
        updateDialogFragment.show(ft, "updateDialogFragment")
        updateDialogFragment.setOnUpdateListener {
            openPlayStore()
        }
    }

    /**
     * Compares the stored appearance with the light and dark strings as loaded in the current
     * locale. Any other value, including an empty one, falls back to following the system setting.
     */
    fun applyAppearanceMode() {
        val mode = AppPreferences.getInstance(this@BaseActivity).appearance
        when {
            mode == getString(R.string.appearence_light_mode) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            mode == getString(R.string.appearence_dark_mode) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            else -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
    }

}
