/*
 * Shared base for fragments that supplies progress-dialog handling, toast messages attached to the
 * activity's coordinator layout, debounced clicks, word highlighting, neumorphic button and input
 * styling, and mapping of integer sensor types to adapter kinds and display names. One nullable
 * field holds the progress dialog. showProgress creates it on demand and shows it, and
 * dismissProgress closes it and clears the field so the next show builds a fresh one. Each
 * highlight helper rebuilds the TextView's text from its plain string, so when two of them run in
 * a row only the spans from the last call survive.
 */
package app.core

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.adapter.DeviceType as AdapterDeviceType
import app.data.type.DeviceType
import app.progress.ProgressDialog
import app.snackbar.InfoToast
import app.ui.util.CustomTypefaceSpan
import com.evsato.premo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView

open class BaseFragment : Fragment() {


    /**
     * Single dialog shared by the show and dismiss paths; null means none has been created since
     * the last dismissal.
     */
    var progressDialog: ProgressDialog? = null

    fun hideProgress() {
        // Returns at once. If showProgress reuses the same dialog within the half second, that
        // dialog is still closed when the delay ends, because dismissProgress acts on whatever the
        // field holds then.
        GlobalScope.launch(Dispatchers.Main) {
            delay(500) // 延遲半秒後再隱藏
            dismissProgress()
        }
    }

    /**
     * 隱藏進度條
     */
    fun dismissProgress() {
        // A dialog that was created but never shown is only dropped, not dismissed. A dismiss
        // failure of this exception type is printed, and the field is still cleared below.
        progressDialog?.let {
            if (it.isShowing) {
                try {
                    it.dismiss()
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }
            }
        }
        // Cleared in every case, so the next showProgress builds a new dialog for the activity it
        // is given.
        progressDialog = null
    }

    /**
     * 顯示進度條
     */
    fun showProgress(activity: Activity) {
        // An existing dialog is reused even when a different activity is passed, so it stays bound
        // to the activity it was first built with.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(activity)
        }
        // For a finishing activity nothing is shown, and the dialog, even one created just above,
        // is discarded.
        if (activity.isFinishing) {
            dismissProgress()
        } else {
            progressDialog?.show()
        }
    }

    fun showSpannableMessage(activity: Activity, drawable: Int, msg: SpannableString) {
        // Looked up on the calling thread before the hop to the UI thread. Because the value is
        // declared as a non-null View, an activity layout without layout_coordinator throws here.
        val rootView: View = activity.findViewById(R.id.layout_coordinator)
        activity.runOnUiThread {
            InfoToast.showSpannableToast(activity, rootView, drawable, msg)
        }
    }

    /**
     * 顯示Toast消息
     */
    fun showMessage(activity: Activity, drawable: Int, msg: String) {
        val rootView: View = activity.findViewById(R.id.layout_coordinator)
        activity.runOnUiThread {
            InfoToast.showTextToast(activity, rootView, drawable, msg)
        }
    }

    /**
     * Each call creates its own listener, so the one-second window is kept per view and restarts
     * whenever the listener is set again.
     */
    fun View.setOneClickListener(onClick: (View) -> Unit) {
        val oneClickListener = DebouncedClickListener(onOneClick = onClick)
        setOnClickListener(oneClickListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun highlightWordBlue(content: TextView, word: String) {
        val txt = content.text.toString()
        // Only the first occurrence is marked, and an absent word leaves the text as it is. Spans
        // already on the text are lost because it is rebuilt from toString().
        val startIdx = txt.indexOf(word)
        if (startIdx < 0) return
        val endIdx = startIdx + word.length
        val spannableString = SpannableString(txt)
        // The span covers startIdx up to endIdx, end excluded. For example, text "Tap OK now" with
        // word "OK" gives startIdx 4 and endIdx 6.
        spannableString.setSpan(
            ForegroundColorSpan(
                resources.getColor(
                    R.color.dodgerBlue,
                    null
                )
            ), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.text = spannableString
    }

    /**
     * Follows the same steps as highlightWordBlue, with johnRed in place of dodgerBlue.
     */
    fun highlightWordRed(content: TextView, word: String) {
        val txt = content.text.toString()
        val startIdx = txt.indexOf(word)
        if (startIdx < 0) return
        val endIdx = startIdx + word.length
        val spannableString = SpannableString(txt)
        spannableString.setSpan(
            ForegroundColorSpan(
                resources.getColor(
                    R.color.johnRed,
                    null
                )
            ), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.text = spannableString
    }

    fun highlightWordBoldRed(content: TextView, word: String) {
        val txt = content.text.toString()
        val startIdx = txt.indexOf(word)
        if (startIdx < 0) return
        val endIdx = startIdx + word.length
        val spannableString = SpannableString(txt)
        // Throws if the fragment is not attached or the font fails to load. The typeface span and
        // the color span share one range, so the word becomes both bold and red.
        val typeface: Typeface = ResourcesCompat.getFont(requireContext(), R.font.notosans_bold)!!
        spannableString.setSpan(
            CustomTypefaceSpan("", typeface),
            startIdx,
            endIdx,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(
                resources.getColor(
                    R.color.johnRed,
                    null
                )
            ), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.text = spannableString
    }

    fun boldWord(content: TextView, word: String) {
        val txt = content.text.toString()
        val startIdx = txt.indexOf(word)
        if (startIdx < 0) return
        val endIdx = startIdx + word.length
        val spannableString = SpannableString(txt)
        // Same font loading as highlightWordBoldRed, but no color span is added, so the text color
        // is left as it is.
        val typeface: Typeface = ResourcesCompat.getFont(requireContext(), R.font.notosans_bold)!!
        spannableString.setSpan(
            CustomTypefaceSpan("", typeface),
            startIdx,
            endIdx,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.text = spannableString
    }

    /**
     * 防重複點擊監聽器
     */
    class DebouncedClickListener(
        private val interval: Int = 1000, // 自定義防抖間隔時間，默認1秒
        private val onOneClick: (View) -> Unit
    ) : View.OnClickListener {
        /**
         * Starts at 0, so the first click passes as long as the device has been up for at least
         * the interval.
         */
        private var lastClickTime: Long = 0
        override fun onClick(view: View?) {
            val currentTime: Long = SystemClock.elapsedRealtime()
            // With interval 1000, clicks at 5000 and 5600 leave 600 < 1000, so the second is
            // dropped. Dropped clicks do not move lastClickTime, so a click at 6000 passes, since
            // 1000 is not below 1000.
            if ((currentTime - lastClickTime) < interval) {
                return
            }
            lastClickTime = currentTime
            // A null view passed to onClick throws here instead of reaching the callback.
            onOneClick(view!!)
        }
    }

    /**
     * Sets the same four properties as styleActiveButton, so switching between the two styles
     * fully overwrites the earlier one.
     */
    fun styleInactiveButton(btn: NeumorphButton) {
        btn.setBackgroundColor(resources.getColor(R.color.middleGray_80_def, null))
        btn.setShadowColorDark(resources.getColor(R.color.background_def, null))
        btn.setShadowColorLight(resources.getColor(R.color.background_def, null))
        btn.setTextColor(resources.getColor(R.color.middleGray_def, null))
    }

    fun styleActiveButton(btn: NeumorphButton) {
        btn.setBackgroundColor(resources.getColor(R.color.premoTiger, null))
        btn.setShadowColorDark(resources.getColor(R.color.premoshadow_def, null))
        btn.setShadowColorLight(resources.getColor(R.color.ghostWhite_def, null))
        btn.setTextColor(resources.getColor(R.color.white, null))
    }

    /**
     * DeviceType constants are checked in order before the range. Any other value from 2000 to
     * 2999 becomes DOOR_LOCK, and a constant inside that range would match its own branch first.
     * getSensorTypeName uses the same case order.
     */
    fun toDeviceKind(sensorType: Int): AdapterDeviceType {
        return when (sensorType) {
            DeviceType.Z_WAVE_HUB_PREMO.value -> AdapterDeviceType.Z_WAVE_HUB
            DeviceType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> AdapterDeviceType.DOOR_SENSOR
            DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> AdapterDeviceType.SMOKE_SENSOR
            DeviceType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> AdapterDeviceType.MOTION_SENSOR
            DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> AdapterDeviceType.ENVIRONMENT_SENSOR
            DeviceType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> AdapterDeviceType.GAS_SENSOR
            in 2000..2999 -> AdapterDeviceType.DOOR_LOCK
            else -> AdapterDeviceType.UNKNOWN
        }
    }

    /**
     * The hub and unknown names are fixed text. The other names come from getString, which needs
     * the fragment to be attached.
     */
    fun getSensorTypeName(sensorType: Int): String {
        return when (sensorType) {
            DeviceType.Z_WAVE_HUB_PREMO.value -> "Z-Wave Hub"
            DeviceType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> getString(R.string.door_sensor)
            DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> getString(R.string.smoke_sensor)
            DeviceType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> getString(R.string.motion_sensor)
            DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> getString(R.string.environment_sensor)
            DeviceType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> getString(R.string.gas_sensor)
            in 2000..2999 -> getString(R.string.premo_lock)
            else -> "Unknown"
        }
    }

    /**
     * 綁定 editText 的 Focus Change 事件
     * @param cardView 輸入框外層的 cardView
     * @param editText 輸入文字匡
     * @param msg Hint 文字
     */
    fun bindFocusHighlight(
        cardView: NeumorphCardView,
        editText: EditText,
        hint: TextView,
        msg: String
    ) {
        // Replaces any focus listener already on editText. On focus, the placeholder is cleared
        // and the label is shown. On blur, the label stays only if text was entered, and the
        // placeholder is set back to msg.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // 選取取得焦點
                editText.hint = ""
                cardView.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                cardView.setStrokeColor(
                    ColorStateList.valueOf(
                        resources.getColor(R.color.premoTiger, null)
                    )
                )
                hint.visibility = View.VISIBLE
            } else {
                // 未選取狀態
                if (editText.text.isNotEmpty()) {
                    hint.visibility = View.VISIBLE
                } else {
                    hint.visibility = View.GONE
                }
                editText.hint = msg
                cardView.setBackgroundColor(resources.getColor(R.color.background_def, null))
                cardView.setStrokeColor(
                    ColorStateList.valueOf(
                        resources.getColor(R.color.middleGray_def, null)
                    )
                )
            }
        }
    }

}
