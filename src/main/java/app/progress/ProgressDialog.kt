/*
 * Shows a blocking spinner: an AlertDialog the user cannot cancel, with a transparent, undimmed
 * window and an indeterminate progress bar tinted with the premoTiger color. The constructor
 * prepares the window, and onCreate inflates the layout and tints the drawable.
 */
package app.progress

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ProgressBar
import com.evsato.premo.R as ViewIds
import androidx.core.content.ContextCompat
import com.evsato.premo.R

class ProgressDialog(context: Context) : AlertDialog(context) {

    init {
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        findViewById<ProgressBar>(ViewIds.id.progress_bar_loading).let { progress ->
            progress.indeterminateDrawable?.also { drawable ->
                val color = ContextCompat.getColor(context, R.color.premoTiger)
                // API 29 and later use the colorFilter property, while older levels use the
                // two-argument setter. SRC_IN keeps the drawable's shape and replaces its color
                // with the given one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                } else {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }
}
