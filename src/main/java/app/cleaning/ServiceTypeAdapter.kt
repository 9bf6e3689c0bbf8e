/*
 * Shows a list of products as rows, each with a radio button, and keeps one selection across rows
 * by hand, because each row's button sits in its own recycled view. setItems replaces the list and
 * preselects its first entry. onBindViewHolder restores the checked state from selectedItem and
 * records the checked button in selectedButton. The button listener and the row click listener
 * both use selectedButton to uncheck the previous choice, then report the pick to the
 * OnItemClickListener. Rows priced zero or less are dimmed and disabled.
 */
package app.cleaning

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.progress.ProgressViewHolder
import app.ui.util.AppUtils
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.payment.ProductModel
import kotlinx.android.synthetic.main.list_item_service_type.view.*
import java.util.Locale

class ServiceTypeAdapter(private val clickListener: OnItemClickListener) : RecyclerView.Adapter<ProgressViewHolder>() {

    private val items: ArrayList<ProductModel> = arrayListOf()
    /**
     * Checked state is rebuilt from this on every bind, compared with ==, so ProductModel equality
     * decides which row shows as checked.
     */
    private var selectedItem: ProductModel? = null

    /**
     * Because views are recycled, this button may now show a different position, so listeners
     * compare its tag rather than the view itself.
     */
    private var selectedButton: CompoundButton? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val sView = holder.itemView
        val item = items[position]
        val data = items[position]

        // The listener is detached before isChecked is restored, so binding a checked row does not
        // fire onCheckedChanged and report a click.
        sView.rbtnCleaning.setOnCheckedChangeListener(null)
        // The bound position is stored here so listeners can tell whether a newly checked button
        // is the same row as selectedButton.
        sView.rbtnCleaning.tag = position
        sView.rbtnCleaning.isChecked = selectedItem != null && data == selectedItem
        if (sView.rbtnCleaning.isChecked) {
            selectedButton = sView.rbtnCleaning
        }

        sView.rbtnCleaning.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                // Uncheck events, including the one raised when the previous button is cleared
                // below, return here, so only the newly checked button updates state and notifies.
                if (!isChecked) return
                selectedItem = data
                val index = button.tag
                if (selectedButton == null) {
                    selectedButton = button
                } else if (index != selectedButton!!.tag) {
                    selectedButton!!.isChecked = false
                    selectedButton = button
                }
                clickListener.onItemClick(holder.itemView, data)
            }
        })

        sView.cleaningLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Checking an unchecked button fires onCheckedChanged, which already notifies, so
                // a notification is sent here only when the row was already checked; this avoids a
                // double report while still reporting a tap on the selected row.
                val wasChecked = sView.rbtnCleaning.isChecked
                sView.rbtnCleaning.isChecked = true
                val index = sView.rbtnCleaning.tag
                if (selectedButton == null) {
                    selectedButton = sView.rbtnCleaning
                } else if (index != selectedButton!!.tag) {
                    selectedButton!!.isChecked = false
                    selectedButton = sView.rbtnCleaning
                }
                if (wasChecked) {
                    clickListener.onItemClick(holder.itemView, data)
                }
            }

        })

        sView.cleaningTitle.text = item.name

        sView.dollarCleaning.text = String.format(
                Locale.getDefault(), sView.context.getString(R.string.cleaning_manager_symbol),
                AppUtils.instance.formatNumber(item.price)
        )
        // desc1 and desc3 are joined by a newline, for example "A" and "B" give "A\nB", but when
        // only desc3 is present the text is "\nB".
        var desc = ""
        if (!item.desc1.isNullOrBlank()) {
            desc = desc + item.desc1
        }
        if (!item.desc3.isNullOrBlank()) {
            desc = "$desc\n" + item.desc3
        }
        sView.cleaningDescription.text = desc

        // Both branches set every property, so a recycled view never keeps the dimmed state of an
        // earlier row; the button is made INVISIBLE rather than GONE, so it keeps its space.
        if (item.price <= 0) {
            sView.cleaningSubtitle.visibility = View.GONE
            sView.dollarCleaning.visibility = View.GONE
            sView.rbtnCleaning.visibility = View.INVISIBLE
            sView.cleaningLayout.alpha = 0.5F
            sView.cleaningLayout.isEnabled = false
            sView.rbtnCleaning.isEnabled = false
        } else {
            sView.cleaningSubtitle.visibility = View.VISIBLE
            sView.dollarCleaning.visibility = View.VISIBLE
            sView.rbtnCleaning.visibility = View.VISIBLE
            sView.cleaningLayout.alpha = 1F
            sView.cleaningLayout.isEnabled = true
            sView.rbtnCleaning.isEnabled = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_service_type, parent, false)
        return ProgressViewHolder(rootView)
    }

    /**
     * The first item is preselected even if its price is zero. An empty list keeps the previous
     * selectedItem, and selectedButton is not reset.
     */
    fun setItems(l: ArrayList<ProductModel>) {
        items.clear()
        items.addAll(l)
        if (l.size > 0) {
            selectedItem = l[0]
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ProductModel)
    }
}
