/*
 * Shows a confirmation dialog for deleting a lock, naming the device given to newInstance and the
 * current property from CacheStore. The device name travels in the fragment arguments, is read in
 * onCreate and is then formatted into the title in onCreateDialog. Tapping delete reports "Delete"
 * to the callback registered with setOnDeleteListener and closes the dialog, while cancel only
 * closes it.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.BaseDialogFragment
import app.database.CacheStore
import com.evsato.premo.R
import java.util.Locale

class DeleteLockDialog : BaseDialogFragment() {

  /**
   * Stays null when the arguments lack the key, as for an instance built with the plain
   * constructor instead of newInstance.
   */
  private var deviceName: String? = null
  /**
   * Must be set through setOnDeleteListener before the delete button is tapped, because reading a
   * lateinit property that was never set throws UninitializedPropertyAccessException.
   */
  private lateinit var listener: DeleteLockListener

  interface DeleteLockListener {
      fun onSelected(content: String)
  }

  fun setOnDeleteListener(listener: (String) -> Unit) {
      this.listener = DeleteLockListenerAdapter(listener)
  }

  private class DeleteLockListenerAdapter(val callback: (String) -> Unit) : DeleteLockListener {
      override fun onSelected(content: String) {
          callback(content)
      }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // requireArguments is only reached when arguments exist, so a missing bundle leaves
      // deviceName null instead of throwing.
      if (arguments != null) {
          deviceName = requireArguments().getString(deviceNameKey)
      }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      val builder = AlertDialog.Builder(activity)
      val inflater = requireActivity().layoutInflater
      val view: View = inflater.inflate(R.layout.dialog_lock_delete, null)
      isCancelable = false
      builder.setView(view)
      val dialog = builder.create()
      dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      val title = view.findViewById<TextView>(R.id.tv_title)
      title.text = String.format(Locale.getDefault(), getString(R.string.delete_lock_title), deviceName)
      val subtitle = view.findViewById<TextView>(R.id.tv_description)
      // The property name is read from CacheStore once, when the dialog is created, so an open
      // dialog keeps showing the name from that moment.
      subtitle.text = String.format(Locale.getDefault(), getString(R.string.delete_lock_msg), CacheStore.getCurrentProperty(requireContext()).name)
      val btnDeleteLock = view.findViewById<TextView>(R.id.btn_delete)
      btnDeleteLock.setOneClickListener {
          // Only the fixed text "Delete" is passed; the caller tells this action apart by that
          // string.
          listener.onSelected("Delete")
          dismiss()
      }
      val btnCancel = view.findViewById<TextView>(R.id.tv_cancel)
      btnCancel.setOneClickListener { dismiss() }
      return dialog
  }

  override fun onDestroyView() {
      super.onDestroyView()
  }

  override fun onStart() {
      super.onStart()
      // Sizing is applied in onStart because by then onCreateDialog has produced the dialog whose
      // window is resized.
      dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      dialog!!.setCanceledOnTouchOutside(true)
  }

  companion object {
      private const val deviceNameKey = "deviceName"
      /**
       * The device name is stored in the arguments bundle, which Android restores when it
       * recreates the fragment, so onCreate can read it again.
       */
      fun newInstance(deviceName: String): DeleteLockDialog {
          val args = Bundle()
          args.putString(deviceNameKey, deviceName)
          val fragment = DeleteLockDialog()
          fragment.arguments = args
          return fragment
      }
  }
}
