/*
 * Confirms the removal of one device and shows how to factory-reset it, with the image, message
 * and steps chosen from the device name passed in. newInstance stores the name and type in
 * arguments, and onCreate reads them back and records the display size. onCreateDialog builds the
 * content from them, and onStart sets the window height from that size. The removal button reports
 * the fixed action "delete" to the callback registered with setOnRemoveListener. That callback
 * must be set before the button is tapped, because listener is lateinit.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.BaseDialogFragment
import app.data.type.DeviceType
import app.guest.events.HubEventFlag
import androidx.core.content.ContextCompat
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton
import java.util.Locale

class RemoveDeviceDialog : BaseDialogFragment() {

    private var deviceName: String? = null
    private var deviceType: Int? = null
    /**
     * Assigned only through setOnRemoveListener; reading it before that throws.
     */
    private lateinit var listener: RemoveListener
    /**
     * Filled in onCreate and read in onStart, with x as width and y as height in pixels.
     */
    private val screenSize = Point()

    interface RemoveListener {
        fun onDeviceAction(content: String)
    }

    class RemoveListenerAdapter(
        private val callback: (String) -> Unit
    ) : RemoveListener {
        override fun onDeviceAction(content: String) {
            callback(content)
        }
    }

    companion object {
        private const val DEVICE_KEY = "device"
        private const val DEVICE_TYPE_KEY = "device_type"

        /**
         * Name and type travel in the arguments Bundle, which the framework keeps across fragment
         * recreation, unlike plain fields.
         */
        fun newInstance(device: String, deviceType: Int) = RemoveDeviceDialog().apply {
            arguments = Bundle().apply {
                putString(DEVICE_KEY, device)
                putInt(DEVICE_TYPE_KEY, deviceType)
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_remove_device, null)
        isCancelable = false
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dialogMessage = view.findViewById<TextView>(R.id.remove_title)
        // Fills the title format string with the device name taken from the arguments.
        dialogMessage.text =
            String.format(
                Locale.getDefault(),
                getString(R.string.dialog_remove_device_title),
                deviceName
            )

        // The branch is picked by comparing the name with localized string resources, so callers
        // must pass the exact display string for the current locale. A name matching none of the
        // six leaves the layout's default image and texts untouched.
        if (deviceName == getString(R.string.environment_sensor)) {
            view.findViewById<ImageView>(R.id.imageView2).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_remove_environment_sensor)
            )
            val factoryResetMessage = view.findViewById<TextView>(R.id.remove_msg)
            factoryResetMessage.text = getString(R.string.environment_sensor_factory_reset)
        } else if (deviceName == getString(R.string.door_sensor)) {
            view.findViewById<ImageView>(R.id.imageView2).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_remove_door_sensor)
            )
            val factoryResetMessage = view.findViewById<TextView>(R.id.remove_msg)
            factoryResetMessage.text = getString(R.string.door_sensor_factory_reset)
        } else if (deviceName == getString(R.string.smoke_sensor)) {
            view.findViewById<ImageView>(R.id.imageView2).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_remove_smoke_sensor)
            )
            val factoryResetMessage = view.findViewById<TextView>(R.id.remove_msg)
            factoryResetMessage.text = getString(R.string.smoke_sensor_factory_reset)
        } else if (deviceName == getString(R.string.gas_sensor)) {
            view.findViewById<ImageView>(R.id.imageView2).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_gas_sensor_pin)
            )
            val factoryResetMessage = view.findViewById<TextView>(R.id.remove_msg)
            factoryResetMessage.text = getString(R.string.gas_sensor_factory_reset)
        } else if (deviceName == getString(R.string.motion_sensor)) {
            view.findViewById<ImageView>(R.id.imageView2).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_remove_motion_sensor)
            )
            val factoryResetMessage = view.findViewById<TextView>(R.id.remove_msg)
            factoryResetMessage.text = getString(R.string.motion_sensor_factory_reset)
        } else if (deviceName == getString(R.string.premo_lock)) {
            // For the lock, the generic image and texts are hidden with INVISIBLE, which keeps
            // their space in the layout, and the lock-specific reset layout is shown in their
            // place.
            view.findViewById<ImageView>(R.id.imageView2).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.remove_msg).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.remove_factory_reset).visibility = View.INVISIBLE
            view.findViewById<RelativeLayout>(R.id.doorlock_factory_reset_layout).visibility = View.VISIBLE
            
            // The GKDL-1000Z lock has its own factory reset instructions
            val isGkdl1000zLock = deviceType == DeviceType.DOORLOCK_EVSATO_GKDL_1000Z.value
            
            // deviceType stays null when no arguments were given, so the comparison is false and
            // the else branch runs.
            if (isGkdl1000zLock) {
                // The step 3 text is replaced before boldTwoWords is called on that view, so
                // boldTwoWords receives the replaced text.
                view.findViewById<TextView>(R.id.tv_textView3).setText(R.string.doorlock_factory_reset_step3_chris_lock)
                boldTwoWords(
                    requireContext(),
                    view.findViewById<TextView>(R.id.tv_textView2),
                    getString(R.string.pairing_doorlock_step2_bold1),
                    getString(R.string.pairing_doorlock_step2_bold2)
                )
                boldTwoWords(
                    requireContext(),
                    view.findViewById<TextView>(R.id.tv_textView3),
                    getString(R.string.doorlock_factory_reset_step3_bold1_chris_lock),
                    getString(R.string.pairing_doorlock_step2_bold2)
                )
            } else {
                // Step 2 gets the same two words in both branches; only the step 3 text and its
                // first bold word differ.
                boldTwoWords(
                    requireContext(),
                    view.findViewById<TextView>(R.id.tv_textView2),
                    getString(R.string.pairing_doorlock_step2_bold1),
                    getString(R.string.pairing_doorlock_step2_bold2)
                )
                boldTwoWords(
                    requireContext(),
                    view.findViewById<TextView>(R.id.tv_textView3),
                    getString(R.string.doorlock_factory_reset_step3_bold1),
                    getString(R.string.pairing_doorlock_step2_bold2)
                )
            }
        }

        val removeButton = view.findViewById<NeumorphButton>(R.id.btn_got_it)
        // The only action reported is the fixed string "delete", and the dialog closes right after
        // the callback returns.
        removeButton.setOneClickListener {
            listener.onDeviceAction("delete")
            dismiss()
        }

        return dialog
    }

    /**
     * Runs before onCreateDialog, so deviceName and deviceType are set before the content is
     * built. With no arguments, both stay null, which matches no device branch and makes the type
     * check false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            deviceName = requireArguments().getString(DEVICE_KEY)
            deviceType = requireArguments().getInt(DEVICE_TYPE_KEY)
        }

        // 스크린 사이즈 가져오기
        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        // getSize writes into the Point field; onStart later reads only its y.
        display.getSize(screenSize)
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        val window = dialog?.window
        val lp = window?.attributes
        val screenHeight = screenSize.y
        // Only the height is changed. For example, a screen height of 2000 gives 1800, and toInt
        // truncates fractions, so 1999 * 0.9 = 1799.1 becomes 1799.
        lp?.height = (screenHeight * 0.9).toInt()
        this.dialog?.window?.attributes = lp as WindowManager.LayoutParams
        this.dialog!!.setCanceledOnTouchOutside(true)
    }

    fun setCallType(callType: HubEventFlag) {
        // The call type does not change the dialog yet
        callType.ordinal
    }

    /**
     * Wraps the lambda so the click handler calls the interface; a later call replaces the earlier
     * callback.
     */
    fun setOnRemoveListener(listener: (String) -> Unit) {
        this.listener = RemoveListenerAdapter(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache10: HashMap<Int, View>? = null
    fun clearViewCache() {
        viewCache10?.clear()
    }

    /**
     * Looks in the cache first, then searches the fragment's view, storing only non-null results.
     * onDestroyView empties the map, so views from a destroyed hierarchy are not returned.
     */
    fun getCachedView(viewId: Int): View? {
        val cache = viewCache10 ?: HashMap<Int, View>().also { viewCache10 = it }
        return cache[viewId] ?: view?.findViewById<View?>(viewId)?.also { cache[viewId] = it }
    }
}
