/*
 * Shows a feedback card inside an AlertDialog, with a star rating, an optional notes field and
 * four toggleable topic chips. onCreateDialog wires every control. The rating listener sets
 * whether Submit is enabled and how it looks, and whether the low-rating panel shows. Each chip
 * click flips its own Boolean field and restyles the chip to match. onStart sizes the window once
 * the dialog exists, and onDestroyView empties the view cache so lookups do not return views from
 * a destroyed hierarchy.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import com.hedgehog.ratingbar.RatingBar
import com.evsato.premo.R
import soup.neumorphism.NeumorphCardView

class FeedbackDialog : BaseDialogFragment() {

    /**
     * Set by setOnContentListener and stays null until a caller registers a callback.
     */
    private var listener: ContentListener? = null

    /**
     * Selection state for the four topic chips: each flag starts false and is flipped only by its
     * own chip's click handler, in step with that chip's background and text colour.
     */
    private var cleanlinessSelected = false
    private var communicationSelected = false
    private var doorlockSelected = false
    private var locationSelected = false


    companion object {

        fun create() = FeedbackDialog()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_feedback, null)
        // Back press cannot cancel the dialog, while onStart separately turns on
        // cancel-on-outside-touch.
        this@FeedbackDialog.isCancelable = false
        builder.setView(view)

        val dialog = builder.create()
        // A transparent window background lets the inflated layout's own card shape show instead
        // of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutFeedback = view.findViewById<NeumorphCardView>(ViewIds.layoutFeedback)
        val useredit = view.findViewById<EditText>(ViewIds.editFeedback)
        val txtHint = view.findViewById<TextView>(ViewIds.tvFeedbackHint)
        setupFocusHint(layoutFeedback, useredit, txtHint, "Any notes?")

        // Submit is enabled once a rating is given; the low-rating options show for 2 or less
        view.findViewById<RatingBar>(ViewIds.ratingBar).setOnRatingChangeListener { rating ->

            if (rating == 0f) {
                view.findViewById<TextView>(ViewIds.btnSubmit).isEnabled = false
            } else
                view.findViewById<TextView>(ViewIds.btnSubmit).isEnabled = true

            // Styling reads the enabled flag just set, so colours always match the state. For
            // example, rating 3 gives an enabled Submit with the primary background and hides the
            // low panel; rating 0 disables it with grey text, and since 0 is not above 2 the panel
            // stays visible.
            if (view.findViewById<TextView>(ViewIds.btnSubmit).isEnabled) {
                view.findViewById<TextView>(ViewIds.btnSubmit).setBackgroundResource(R.drawable.btn_primary_premo)
                view.findViewById<TextView>(ViewIds.btnSubmit)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ghostWhite_def))
            } else {
                view.findViewById<TextView>(ViewIds.btnSubmit)
                    .setBackgroundResource(R.drawable.btn_primary_disable80)
                view.findViewById<TextView>(ViewIds.btnSubmit)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.middleGray_def))
            }

            // INVISIBLE rather than GONE keeps the panel's space, so the surrounding views do not
            // shift as the rating crosses 2.
            if (rating > 2) {
                view.findViewById<ConstraintLayout>(ViewIds.ratingLowLayout).visibility =
                    View.INVISIBLE
            } else {
                view.findViewById<ConstraintLayout>(ViewIds.ratingLowLayout).visibility = View.VISIBLE
            }
        }

        view.findViewById<TextView>(ViewIds.cleanlinessLayout).setOneClickListener {
            // Each tap inverts the flag: a selected chip goes back to the plain rectangle with
            // dark text, and an unselected one turns blue with light text. The last value of the
            // if expression becomes the new flag. The three chips below follow the same pattern.
            cleanlinessSelected = if (cleanlinessSelected) {
                view.findViewById<TextView>(ViewIds.cleanlinessLayout).setBackgroundResource(R.drawable.michael_corner_rect)
                view.findViewById<TextView>(ViewIds.cleanlinessLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ninjaBlack_def))
                false
            } else {
                view.findViewById<TextView>(ViewIds.cleanlinessLayout).setBackgroundResource(R.drawable.blue_corner_rect)
                view.findViewById<TextView>(ViewIds.cleanlinessLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ghostWhite_def))
                true
            }
        }

        view.findViewById<TextView>(ViewIds.communicationLayout).setOneClickListener {
            communicationSelected = if (communicationSelected) {
                view.findViewById<TextView>(ViewIds.communicationLayout).setBackgroundResource(R.drawable.michael_corner_rect)
                view.findViewById<TextView>(ViewIds.communicationLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ninjaBlack_def))
                false
            } else {
                view.findViewById<TextView>(ViewIds.communicationLayout).setBackgroundResource(R.drawable.blue_corner_rect)
                view.findViewById<TextView>(ViewIds.communicationLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ghostWhite_def))
                true
            }
        }


        view.findViewById<TextView>(ViewIds.doorlockLayout).setOneClickListener {
            doorlockSelected = if (doorlockSelected) {
                view.findViewById<TextView>(ViewIds.doorlockLayout).setBackgroundResource(R.drawable.michael_corner_rect)
                view.findViewById<TextView>(ViewIds.doorlockLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ninjaBlack_def))
                false
            } else {
                view.findViewById<TextView>(ViewIds.doorlockLayout).setBackgroundResource(R.drawable.blue_corner_rect)
                view.findViewById<TextView>(ViewIds.doorlockLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ghostWhite_def))
                true
            }
        }

        view.findViewById<TextView>(ViewIds.locationLayout).setOneClickListener {
            locationSelected = if (locationSelected) {
                view.findViewById<TextView>(ViewIds.locationLayout).setBackgroundResource(R.drawable.michael_corner_rect)
                view.findViewById<TextView>(ViewIds.locationLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ninjaBlack_def))
                false
            } else {
                view.findViewById<TextView>(ViewIds.locationLayout).setBackgroundResource(R.drawable.blue_corner_rect)
                view.findViewById<TextView>(ViewIds.locationLayout)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.ghostWhite_def))
                true
            }
        }


        view.findViewById<TextView>(ViewIds.tvClose).setOneClickListener {
            this@FeedbackDialog.dismiss()
        }

        view.findViewById<TextView>(ViewIds.btnSubmit).setOneClickListener {

            this@FeedbackDialog.dismiss()
        }

        return dialog
    }


    override fun onStart() {
        super.onStart()
        //required to be called after onCreateDialog
        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // WRAP_CONTENT in both directions sizes the window to the inflated card rather than the
        // default dialog width.
        dialog!!.window!!.setLayout(width, height)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    /**
     * Sets up the listener to receive the content.
     *
     * @param listener The callback that receives the content.
     */
    fun setOnContentListener(listener: ((String) -> Unit)) {
        // Wraps the lambda so it is held behind the ContentListener interface; calling again
        // replaces the previous callback.
        this.listener = FeedbackContentListener(listener)
    }

    interface ContentListener {
        fun onContent(content: String)
    }

    /**
     * Adapts a Kotlin function type to ContentListener by forwarding each onContent string
     * unchanged.
     */
    internal class FeedbackContentListener(val listener: ((String) -> Unit)) :
        ContentListener {
        override fun onContent(content: String) {
            listener(content)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops views from the destroyed hierarchy being returned after the
        // view is recreated.
        clearViewCache()
    }

    /**
     * Maps view ids to views that have been looked up. getCachedView creates it lazily, and
     * clearViewCache empties it without nulling it.
     */
    private var viewCache33: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache33?.clear()
    }

    /**
     * Returns the cached view for id, or else looks the id up through the fragment's view and
     * stores the result. A null entry counts as a miss, so an id that was not found, or was looked
     * up while view was null, is searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        var cacheView: View? = null
        if (viewCache33 == null) {
            viewCache33 = HashMap()
        }
        if (viewCache33!!.get(id) == null) {
            cacheView = view?.findViewById(id)
            viewCache33!!.put(id, cacheView)
        } else {
            cacheView = viewCache33!!.get(id)
        }
        return cacheView
    }

}
