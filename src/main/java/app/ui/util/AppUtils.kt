/*
 * Gathers Android helpers behind one shared instance: unit and number formatting, version and
 * locale lookups, connectivity, GPS and Bluetooth checks, keyboard control, email and link
 * choosers, and a serial number checksum. The methods keep no state of their own and work only
 * from their arguments, the default locale and system services. The country lookup falls back from
 * the telephony network to the default locale through the private getCountryCode.
 */
package app.ui.util

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.telephony.TelephonyManager
import android.util.Patterns
import android.util.TypedValue
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.text.DecimalFormat
import java.util.Locale

class AppUtils {
    companion object {
        /**
         * Every accessor below reads this holder, so they all hand back the same object, created
         * on first access.
         */
        private val holder: Lazy<AppUtils> = lazy { SingletonHolder.utils }

        val instance: AppUtils
            get() = holder.value

        val lazyInstance: AppUtils
            get() = instance

        @JvmName("lazyInstanceOf")
        fun getLazyInstance(): AppUtils = instance

        @JvmName("instanceOf")
        fun getInstance(): AppUtils = instance
    }

    private object SingletonHolder {
        val utils = AppUtils()
    }

    /*
     * 'Locale' holds ISO codes of languages and countries, not real names.
     */
    private fun getCountryCode(): String {
        val locale = Locale.getDefault()
        return locale.country.toString()
    }

    /**
     * Converts using the display density; at density 2.0, 16 dp gives 32 px.
     */
    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * Returns an empty string when the package can't be found or has no version name.
     */
    fun getAppVersionName(context: Context): String {
        var appVersionName: String
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersionName = info.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            appVersionName = ""
        }
        return appVersionName
    }

    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun countEmailApps(context: Context): Int {
        //Get list of mail apps

        val pm = context.packageManager

        val mailApps: MutableList<Intent?> = ArrayList()

        val intent = Intent(Intent.ACTION_SENDTO)

        intent.data = Uri.parse("mailto:")

        val activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)

        // Counts every activity that answers a mailto: send. A package with no launch intent still
        // adds a null entry, and two such activities in one package count twice.
        for (app in activityList) {
            mailApps.add(pm.getLaunchIntentForPackage(app.activityInfo.packageName))
        }

        return mailApps.size
    }

    fun getLanguageCode(): String {
        val locale = Locale.getDefault()
        return locale.language.toString()
    }

    /**
     * Gives the same result as getLanguageCode; the JvmName keeps its Java getter from clashing
     * with that method.
     */
    val languageCode: String
        @JvmName("languageCodeValue") get() = getLanguageCode()

    fun getNetworkCountryCode(context: Context): String? {
        var countryCode: String?
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // The network ISO code may be empty, and the code then falls back to the default
            // locale's country.
            countryCode = tm.networkCountryIso

            // A null here passes both checks and is returned as null.
            if (countryCode != null) {
                countryCode = countryCode.uppercase(Locale.ROOT)
            }

            if (countryCode == "") {
                countryCode = getCountryCode()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            countryCode = getCountryCode()
        }

        return countryCode
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        //Find the currently focused view, so we can grab the correct window token from it.
        val view = activity.currentFocus ?: return

        // With no focused view the method has already returned, so nothing is hidden.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isBluetoothDisabled(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // A device with no adapter counts as disabled, as does any state other than STATE_ON,
        // including turning on.
        return bluetoothAdapter == null || bluetoothAdapter.state != BluetoothAdapter.STATE_ON
    }

    fun isGpsDisabled(context: Context): Boolean {
        val lm = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)

        return !gpsEnabled
    }

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) {
                return false
            }

            // On API 23 and up, connected means the active network has a Wi-Fi, cellular or
            // Ethernet transport. With no active network, the capabilities are null and the result
            // is false.
            val network = cm.getNetworkCapabilities(cm.activeNetwork)
            if (network != null) {
                return network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || network.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                ) || network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                return false
            }
        } else {
            if (cm == null) {
                return false
            }

            // Older releases check only the Wi-Fi and mobile types of the active network.
            val network = cm.activeNetworkInfo

            if (network != null) {
                return network.type == ConnectivityManager.TYPE_WIFI || network.type == ConnectivityManager.TYPE_MOBILE
            } else {
                return false
            }
        }
    }

    fun isValidEmail(target: CharSequence?): Boolean {
        // A null target throws at the !! assertion rather than returning false.
        return Patterns.EMAIL_ADDRESS
            .matcher(target!!)
            .matches()
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun openLinkChooser(context: Context, chooserTitle: String, urlLink: String) {
        val otherAppsIntent: MutableList<Intent?> = ArrayList()

        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlLink))

        val resInfos = context.packageManager.queryIntentActivities(browserIntent, 0)

        if (!resInfos.isEmpty()) {
            for (info in resInfos) {
                val packageName = info.activityInfo.packageName
                // Leaves out any handler whose package name contains this app's own package, so
                // the app's own activities are not offered.
                if (!packageName.lowercase(Locale.ROOT).contains(
                        context.applicationContext.packageName
                    )
                ) {
                    val intent = Intent()
                    intent.setComponent(ComponentName(packageName, info.activityInfo.name))
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(urlLink))
                    intent.setPackage(packageName)
                    otherAppsIntent.add(intent)
                }
            }

            if (!otherAppsIntent.isEmpty()) {
                // The first remaining handler becomes the chooser's main target and the rest go in
                // as extra initial choices; with none left, nothing is started.
                val openSpecificAppsIntent = Intent.createChooser(otherAppsIntent.removeAt(0), chooserTitle)

                openSpecificAppsIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, otherAppsIntent.toTypedArray<Parcelable?>()
                )

                context.startActivity(openSpecificAppsIntent)
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun sendEmailChooser(context: Context, chooserTitle: String) {
        //Get list of mail apps

        val pm = context.packageManager

        val mailApps: MutableList<Intent?> = ArrayList()

        val intent = Intent(Intent.ACTION_SENDTO)

        intent.data = Uri.parse("mailto:")

        val activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)

        for (app in activityList) {
            // Null launch intents are skipped here, unlike in countEmailApps.
            pm.getLaunchIntentForPackage(app.activityInfo.packageName)?.let { mailApps.add(it) }
        }

        // The chooser wraps an empty Intent, so the offered choices are the mail apps' launch
        // intents passed as initial intents.
        val chooserIntent = Intent.createChooser(Intent(), chooserTitle)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, mailApps.toTypedArray<Parcelable?>())

        context.startActivity(chooserIntent)
    }

    fun isValidSerialNumber(serialNumber: String): Boolean {
        // A valid number has 30 characters, and characters 22 to 25 hold the char-code sum of the
        // first 22 as uppercase hex. The last four characters are not checked.
        if (serialNumber.length != 30) {
            return false
        }

        val firstPartSerialNumber = serialNumber.substring(0, 22)

        val lastPartSerialNumber = serialNumber.substring(22, 26)

        // calculate checksum
        var sum = 0

        for (i in firstPartSerialNumber.indices) {
            val charPosition = firstPartSerialNumber[i].code

            sum += charPosition
        }

        // Formats at least four uppercase hex digits: 22 '0' characters sum to 1056, giving
        // "0420". A sum above 0xFFFF gives five digits and can never match.
        val checksum = String.format("%04X", sum)

        return checksum == lastPartSerialNumber
    }

    fun applyDropdownWidthFix(spinner: Spinner): Spinner {
        spinner.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself first so it runs only once, after the first layout has given the
                // spinner a real width.
                spinner.viewTreeObserver.removeOnGlobalLayoutListener(this)
                spinner.dropDownWidth = spinner.width
            }
        })

        // Returns the same spinner so the call can be chained.
        return spinner
    }

    fun toggleKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Toggles the soft keyboard's visibility, using SHOW_FORCED when it shows it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun formatNumber(number: Double): String? {
        // Groups thousands and keeps at most two decimals with the default locale's separators:
        // 1234567.891 gives 1,234,567.89 in an English locale.
        val decimalFormat = DecimalFormat("#,###.##")

        return decimalFormat.format(number)
    }

    fun formatDecimal(number: Double): String? {
        // Keeps at most one decimal and drops trailing zeros: 3.14 gives 3.1 and 3.0 gives 3.
        val decimalFormat = DecimalFormat("#.#")

        return decimalFormat.format(number)
    }
}
