/*
 * Lists cleaning types as single-choice radio rows, with the first type chosen on load. Tapping a
 * row or its radio button marks the matching type in every model, tags the row view with that
 * cleanType, and reports the row and its formatted price to OnRoomOptionSelectedListener. The
 * checked state lives in the models, and each bind copies it onto the radio button.
 */
package app.cleaning

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R
import app.progress.ProgressViewHolder
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import app.ui.util.AppUtils
import kotlinx.android.synthetic.main.list_item_appoint_how_may_rooms.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class HowManyRoomsAdapter(private val clickListener: OnRoomOptionSelectedListener) : RecyclerView.Adapter<ProgressViewHolder>() {

    private val items = ArrayList<CleaningTypeModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_appoint_how_may_rooms, parent, false)

        return ProgressViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        with(holder.itemView) {

            val model = items[position]

            // Both the radio button and the whole row run the same three steps, so either tap
            // selects the option.
            rbtn_small.setOnClickListener {

                setRbtCheck(model.cleanType)

                // The listener receives this view with its tag already holding the chosen
                // cleanType, and the price must format to a non-null string.
                holder.itemView.tag = model.cleanType

                clickListener.onOptionSelected(this, AppUtils.instance.formatDecimal(model.price)!!)
            }

            appoint_how_main_room_mcl.setOnClickListener {

                setRbtCheck(model.cleanType)

                holder.itemView.tag = model.cleanType

                clickListener.onOptionSelected(this, AppUtils.instance.formatDecimal(model.price)!!)
            }

            apart_size_small.text = model.name
            dollar_small.text = String.format(Locale.getDefault(), context.getString(R.string.cleaning_manager_symbol), AppUtils.instance.formatNumber(model.price))
            room_bathroom_num_small.text = model.extraInfo1
            cleaning_time_small.text = model.extraInfo2
            // Rebinding copies the model flag onto the radio button, which is how a tap on one row
            // unchecks the others.
            rbtn_small.isChecked = model.isBtnChecked
        }
    }

    override fun getItemCount() = items.size

    fun setItems(items: ArrayList<CleaningTypeModel>) {

        this.items.clear()
        this.items.addAll(items)

        // the first option is checked by default
        if (items.size > 0) {
            // The flag is set on the caller's list, but addAll copied the same model references,
            // so the stored first row binds checked.
            items[0].isBtnChecked = true
        }

        notifyDataSetChanged()
    }

    private fun setRbtCheck(cleanType: Int) {
        for (item in items) {
            // Every item is re-flagged, which clears any earlier choice; items sharing the chosen
            // cleanType would all be checked.
            item.isBtnChecked = cleanType == item.cleanType
        }

        // The redraw is queued on the main thread, so it runs after the current click handler,
        // including its listener call, returns.
        GlobalScope.launch(Dispatchers.Main) {
            notifyDataSetChanged()
        }
    }

    interface OnRoomOptionSelectedListener {
        fun onOptionSelected(view: View, price: String)
    }
}
