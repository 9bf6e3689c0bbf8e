/*
 * Shows a dialog built from the dialog_no_property_location layout, with a close button and a next
 * button. Part of the description is emphasised through boldWord. Tapping next sends "Property
 * Info" to the callback set with setOnSelectListener and closes the dialog, while close only
 * dismisses it.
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
import com.evsato.premo.R

class NoPropertyLocationDialog : BaseDialogFragment() {

  /**
   * Must be set through setOnSelectListener before next is tapped, or reading it throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var listener: NoPropertyListener

  interface NoPropertyListener {
      fun onSelected(content: String)
  }

  fun setOnSelectListener(listener: (String) -> Unit) {
      this.listener = NoPropertyListenerAdapter(listener)
  }

  private class NoPropertyListenerAdapter(val callback: (String) -> Unit) : NoPropertyListener {
      override fun onSelected(content: String) {
          callback(content)
      }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      val builder = AlertDialog.Builder(activity)
      val inflater = requireActivity().layoutInflater
      val view: View = inflater.inflate(R.layout.dialog_no_property_location, null)
      isCancelable = false
      builder.setView(view)
      val dialog = builder.create()
      // The transparent window background leaves only the inflated layout's own background
      // visible.
      dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      val subtitle: TextView = view.findViewById(R.id.tv_description)
      // The phrase to emphasise comes from its own string resource and is passed alongside the
      // description view.
      boldWord(requireContext(), subtitle, getString(R.string.dialog_no_property_location_subtitle_bold))
      view.findViewById<TextView>(R.id.tv_close).setOneClickListener { dismiss() }
      view.findViewById<TextView>(R.id.btn_next).setOneClickListener {
          // Only the fixed label "Property Info" is passed; the caller chooses what to do from
          // that string.
          listener.onSelected("Property Info")
          dismiss()
      }
      return dialog
  }

  override fun onDestroyView() {
      super.onDestroyView()
  }

  override fun onStart() {
      super.onStart()
      // Both axes use WRAP_CONTENT, so the window takes the size of the inflated layout once the
      // dialog exists at onStart.
      dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      dialog!!.setCanceledOnTouchOutside(true)
  }

  companion object {
      fun newInstance(): NoPropertyLocationDialog = NoPropertyLocationDialog()
  }
}
