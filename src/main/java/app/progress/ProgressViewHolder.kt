/*
 * A RecyclerView holder that only wraps the given view, with no fields or binding of its own.
 */
package app.progress

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProgressViewHolder(view: View): RecyclerView.ViewHolder(view)
