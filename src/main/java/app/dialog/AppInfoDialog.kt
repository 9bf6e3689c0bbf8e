/*
 * Shows a non-cancelable dialog listing six open-source license entries, each made of a title
 * resource followed by its detail resource. onCreateDialog inflates the layout and fills the
 * content text from getLicenseText. It then passes that same view and the six title strings to
 * highlightWords, and wires the close control to dismiss. getCachedView fills a view map on
 * demand, and onDestroyView empties it.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.BaseDialogFragment
import com.evsato.premo.R

class AppInfoDialog : BaseDialogFragment() {
    companion object {
        /**
         * Builds a plain instance with no arguments, since the dialog reads no input.
         */
        fun create(): AppInfoDialog {
            return AppInfoDialog()
        }
    }

    /**
     * trimMargin strips the leading whitespace and '|' prefix from each line and drops the blank
     * first and last lines, so the result begins with title 1 and ends with detail 6. The blank
     * lines without a prefix stay, leaving one empty line between a title and its detail and three
     * between entries.
     */
    private fun getLicenseText(): String {
        return """
                |${getString(R.string.app_open_license_title_1)}
                
                |${getString(R.string.app_open_license_title_1_detail)}
                
                
                
                |${getString(R.string.app_open_license_title_2)}
                
                |${getString(R.string.app_open_license_title_2_detail)}
                
                
                
                |${getString(R.string.app_open_license_title_3)}
                
                |${getString(R.string.app_open_license_title_3_detail)}
                
                
                
                |${getString(R.string.app_open_license_title_4)}
                
                |${getString(R.string.app_open_license_title_4_detail)}
                
                
                
                |${getString(R.string.app_open_license_title_5)}
                
                |${getString(R.string.app_open_license_title_5_detail)}
                
                
                
                |${getString(R.string.app_open_license_title_6)}
                
                |${getString(R.string.app_open_license_title_6_detail)}
                """.trimMargin()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        // Inflated with a null parent, so no container applies the root's layout params; the
        // AlertDialog window hosts the view through setView.
        val dialogView = inflater.inflate(R.layout.dialog_app_info, null)
        isCancelable = false
        builder.setView(dialogView)
        val dialog = builder.create()
        // Replaces the default window background with a transparent one, so only the inflated
        // layout's own drawing shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Set first because highlightWords receives this same view, and the titles appear in it
        // only after this assignment.
        dialogView.findViewById<TextView>(R.id.tv_content)
            .text = getLicenseText()
        // Highlight each license title inside the content text
        highlightWords(
            requireContext(),
            dialogView.findViewById<TextView>(R.id.tv_content),
            getString(R.string.app_open_license_title_1),
            getString(R.string.app_open_license_title_2),
            getString(R.string.app_open_license_title_3),
            getString(R.string.app_open_license_title_4),
            getString(R.string.app_open_license_title_5),
            getString(R.string.app_open_license_title_6),
        )
        dialogView.findViewById<TextView>(R.id.tv_close)
            .setOneClickListener {
                dismiss()
            }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog exists. Together with isCancelable = false, taps outside the
        // window do not close it, which leaves the close control as the way out.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache9: HashMap<Int, View>? = null
    fun clearViewCache() {
        viewCache9?.clear()
    }

    /**
     * Checks the map first, then searches the fragment's view. A found view is stored for later
     * calls, while a null view or an unknown id returns null and stores nothing. The map is
     * created on first use and emptied in onDestroyView, so views from a destroyed hierarchy are
     * not returned.
     */
    fun getCachedView(viewId: Int): View? {
        val cache = viewCache9 ?: HashMap<Int, View>().also { viewCache9 = it }
        return cache[viewId] ?: view?.findViewById<View?>(viewId)?.also { cache[viewId] = it }
    }
}
