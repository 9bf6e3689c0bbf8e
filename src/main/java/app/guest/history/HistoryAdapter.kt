/*
 * Shows travel history rows from two parallel string lists, one for names and one for dates, and
 * each row's detail icon opens the travel history detail screen.
 */
package app.guest.history

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.progress.ProgressViewHolder
import com.evsato.premo.R
import com.evsato.premo.guest.profile.GuestTravelHistoryDetailActivity

class HistoryAdapter : RecyclerView.Adapter<ProgressViewHolder>() {

    private val items = ArrayList<String>()
    private val dates = ArrayList<String>()

    /**
     * Appends rather than replaces, so calling this twice shows both batches. Position i takes
     * entry i of both lists, so the dates list must be at least as long as the names list.
     */
    fun setData(items: ArrayList<String>, dates: ArrayList<String>) {
        this.items.addAll(items)
        this.dates.addAll(dates)
        notifyDataSetChanged()
    }

    private fun getItem(i: Int): String {
        return items.get(i)
    }


    /**
     * The row count follows the names list alone.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val view = holder.itemView
        val item = items.get(position)

        view.findViewById<TextView>(ViewIds.tv_home_name).apply {
            text = items.get(position)
        }

        view.findViewById<TextView>(ViewIds.tv_home_date).apply {
            text = dates.get(position)
        }

        view.findViewById<ImageView>(ViewIds.iv_history_detail).setOnClickListener {
            // The intent carries no extras, so every row opens the same detail screen.
            view.context.startActivity(Intent(view.context, GuestTravelHistoryDetailActivity::class.java))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        return ProgressViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.history_list_item,
                viewGroup,
                false
            )
        )
    }
}
