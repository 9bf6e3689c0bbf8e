/*
 * Shows a list of places, each row with a name, an address and a select button. The caller loads
 * places through setItems and must register a click listener before any row's button is tapped.
 */
package app.location.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.places.model.PlaceSearchResponse.Place
import app.progress.ProgressViewHolder
import com.evsato.premo.R

class LocationAdapter : RecyclerView.Adapter<ProgressViewHolder>() {
    private val items = arrayListOf<Place>()
    /**
     * Set only through setItemClickListener; a tap before that throws, because a lateinit property
     * is read before it is set.
     */
    private lateinit var itemClickListner: ItemClickListener

    override fun getItemCount() = items.size

    /**
     * Replaces the whole list and redraws every row; a null argument throws at the !! check.
     */
    fun setItems(items: ArrayList<Place>?) {
        this.items.clear()
        this.items.addAll(items!!)
        notifyDataSetChanged()
    }

    fun getItem(i: Int) = items[i]

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListner = itemClickListener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.recommend_list_item, viewGroup, false)
        return ProgressViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val itemView = holder.itemView

        itemView.findViewById<TextView>(R.id.tv_location_name).text = items[position].getName()
        itemView.findViewById<TextView>(R.id.tv_location_address).text = items[position].getVicinity()
        itemView.findViewById<ImageView>(R.id.btn_select).setOnClickListener {
            // The position comes from the time the row was bound, not from a lookup at tap time.
            itemClickListner.onItemClick(it, position)
        }
    }

    interface ItemClickListener {
        fun onItemClick(v: View, position: Int)
    }
}
