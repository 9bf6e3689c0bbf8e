/*
 * Shows a short custom message at the top of the screen by reshaping a Material Snackbar. The
 * default text is hidden, the content is replaced with the info_toast_design layout holding an
 * icon and a message, and both the anchor and that content are turned 180°. Both show methods run
 * the same steps and differ only in the message type. The shared currentSnackbar holds the latest
 * snackbar: a delayed task shows it, its dismiss callback clears it, and dismiss() acts on it.
 */
package app.snackbar

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.evsato.premo.R as ViewIds
import com.google.android.material.snackbar.Snackbar
import com.evsato.premo.R

object InfoToast {

    /**
     * Latest snackbar built by either show method. It is null before any call and after that
     * snackbar is dismissed.
     */
    private var currentSnackbar: Snackbar? = null

    /**
     * Builds the toast on the anchor view, with drawable as the icon's background resource and msg
     * as its text, then shows it after 100 ms.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showSpannableToast(activity: Activity, view:View, drawable: Int, msg: SpannableString) {

        var contentString = ""
        val title = activity.localClassName

        // The anchor and the custom content are both turned by 180° so the snackbar shows at the top
        view.rotation = 180f

        val snackbar = Snackbar.make(view, contentString, Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        snackbar.view.background = null

        // 0 is the Material snackbar's slide animation mode.
        val direction = 0

        snackbar.setAnimationMode(direction)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        layout.findViewById<TextView>(R.id.snackbar_text).visibility = View.GONE

        val inflater = activity.layoutInflater

        // When the activity has an info_toast_root view, inflate attaches the layout to it and
        // returns that container. The parent check below then detaches the container before it
        // moves into the snackbar. Without that view, the inflated view itself comes back with no
        // parent.
        val snackView: View = inflater.inflate(R.layout.info_toast_design, activity.findViewById(R.id.info_toast_root))
        // Any move gesture dismisses the toast. ACTION_MASK strips the pointer index bits, and
        // returning true consumes each touch event.
        snackView.setOnTouchListener { v, event ->
            val action = (event.action)
            if (action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_MOVE) {
                snackbar.dismiss()
            }
            true
        }
        if (snackView.parent != null) {
            val v = snackView.parent as ViewGroup
            v.removeView(snackView)
        }

        // Clears the snackbar's default children so that snackView becomes its only child.
        layout.removeAllViewsInLayout()

        val parentParams = layout.layoutParams as CoordinatorLayout.LayoutParams
        parentParams.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT
        parentParams.width = CoordinatorLayout.LayoutParams.MATCH_PARENT
        // 1 is Gravity.CENTER_HORIZONTAL.
        parentParams.gravity = 1

        layout.addView(snackView, 0)
        // After the clear, snackView is the only child, so this loop rotates it only when its root
        // is a LinearLayout. The statement after the loop sets the same rotation either way.
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            if (child is LinearLayout) {
                child.rotation = 180f
                break
            }
        }
        snackView.rotation = 180f

        val headIcon = snackView.findViewById<TextView>(ViewIds.id.tv_info_toast_icon)
        headIcon.setBackgroundResource(drawable)

        val text = snackView.findViewById<TextView>(ViewIds.id.tv_info_toast_msg)
        text.text = msg

        // The field is set before the delayed post. If a second call comes within 100 ms, it
        // replaces the field, and both posted tasks then show the newer snackbar.
        currentSnackbar = snackbar
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // The identity check stops an older snackbar's dismissal from clearing a newer one
                // stored by a later call.
                if (currentSnackbar === transientBottomBar) {
                    currentSnackbar = null
                }
            }
        })

        // myLooper() is asserted non-null, so a call from a thread without a Looper throws. The
        // null check skips the show if a dismissal has already cleared the field.
        Handler(Looper.myLooper()!!).postDelayed(
            {
                if( currentSnackbar != null) {
                    currentSnackbar!!.show()
                }
            }, 100)
    }

    /**
     * Runs the same steps as showSpannableToast, but takes a plain String message.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showTextToast(activity: Activity, view:View, drawable: Int, msg: String) {

        var contentString = ""
        val title = activity.localClassName

        // The anchor and the custom content are both turned by 180° so the snackbar shows at the top
        view.rotation = 180f

        val snackbar = Snackbar.make(view, contentString, Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        snackbar.view.background = null

        val direction = 0

        snackbar.setAnimationMode(direction)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        layout.findViewById<TextView>(R.id.snackbar_text).visibility = View.GONE

        val inflater = activity.layoutInflater

        val snackView: View = inflater.inflate(R.layout.info_toast_design, activity.findViewById(R.id.info_toast_root))
        snackView.setOnTouchListener { v, event ->
            val action = (event.action)
            if (action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_MOVE) {
                snackbar.dismiss()
            }
            true
        }
        if (snackView.parent != null) {
            val v = snackView.parent as ViewGroup
            v.removeView(snackView)
        }

        layout.removeAllViewsInLayout()

        val parentParams = layout.layoutParams as CoordinatorLayout.LayoutParams
        parentParams.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT
        parentParams.width = CoordinatorLayout.LayoutParams.MATCH_PARENT
        parentParams.gravity = 1

        layout.addView(snackView, 0)
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            if (child is LinearLayout) {
                child.rotation = 180f
                break
            }
        }
        snackView.rotation = 180f

        val headIcon = snackView.findViewById<TextView>(ViewIds.id.tv_info_toast_icon)
        headIcon.setBackgroundResource(drawable)

        val text = snackView.findViewById<TextView>(ViewIds.id.tv_info_toast_msg)
        text.text = msg

        currentSnackbar = snackbar
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                if (currentSnackbar === transientBottomBar) {
                    currentSnackbar = null
                }
            }
        })

        Handler(Looper.myLooper()!!).postDelayed(
            {
                if( currentSnackbar != null) {
                    currentSnackbar!!.show()
                }
            }, 100)
    }

    /**
     * Does nothing if no toast is current. currentSnackbar is cleared once its snackbar is
     * dismissed, so this acts on the last one shown while it is still current.
     */
    fun dismiss() {
        if( currentSnackbar != null) {
            currentSnackbar!!.dismiss()
        }
    }
}
