/*
 * Shows a list of bundle products, each with a count from 0 to 10 that the user changes with minus
 * and plus buttons. setItems replaces the list and redraws it. onBindViewHolder draws each row
 * from the quantities map, which is keyed by product code, and wires the row's buttons. A tap
 * reads the shown count, steps it within range, saves it to the map, reports it to
 * OnExtrasChangeListener, and then redraws every row from the map.
 */
package app.cleaning

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R
import app.progress.ProgressViewHolder
import com.evsato.premo.sdk.api.model.property.payment.BundleProductModel
import app.ui.util.AppUtils
import kotlinx.android.synthetic.main.list_item_extras.view.*
import java.util.Locale

class ExtrasAdapter(private val clickListener: OnExtrasChangeListener) : RecyclerView.Adapter<ProgressViewHolder>() {

    private val items = ArrayList<BundleProductModel>()

    /**
     * Counts are keyed by product code and survive rebinds. setItems does not clear them, so a
     * product code that appears again keeps its count, and a missing key counts as 0.
     */
    private val quantities = HashMap<String?, Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_extras, parent, false)

        return ProgressViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        with(holder.itemView) {
            val model = items[position]

            // The count comes from the map rather than from the row's current text, because a
            // recycled row view may still show another product's number.
            val qty = quantities[model.prodCode] ?: 0
            extras_num.text = qty.toString()
            // Minus is active only above 0 and plus only below 10, which keeps the count in 0..10;
            // for example, qty 10 greys plus and leaves minus on.
            btn_minus_extras.isEnabled = qty > 0
            btn_minus_extras.setImageDrawable(ContextCompat.getDrawable(context, if (qty > 0) R.drawable.minus_on else R.drawable.minus_off))
            btn_plus_extras.isEnabled = qty < 10
            btn_plus_extras.setImageDrawable(ContextCompat.getDrawable(context, if (qty < 10) R.drawable.plus_on else R.drawable.plus_off))

            btn_minus_extras.setOnClickListener {
                // The tap works from the displayed text, which matches the map because every
                // change ends with a full rebind.
                val number = extras_num.text.toString().toInt()

                // At 0 nothing is subtracted and only minus is greyed. Going from 1 to 0 greys
                // minus, and any other step keeps it on. Plus is turned back on because the count
                // is now below 10.
                if (number != 0) {
                    if (number == 1) {
                        btn_minus_extras.isEnabled = false
                        btn_minus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus_off))
                    } else {
                        btn_minus_extras.isEnabled = true
                        btn_minus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus_on))
                    }

                    btn_plus_extras.isEnabled = true
                    btn_plus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus_on))

                    extras_num.text = (extras_num.text.toString().toInt() - 1).toString()
                } else {
                    btn_minus_extras.isEnabled = false
                    btn_minus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus_off))
                }

                // The new count is stored and reported on every tap, even when it did not change,
                // and prodCode must be non-null here. For example, a tap at 3 reports "-" and "2".
                quantities[model.prodCode] = extras_num.text.toString().toInt()
                clickListener.onQuantityChanged(holder.itemView, "-", model.unitPrice, model.prodCode!!, extras_num.text.toString())

                // Redraws all rows so that each row's buttons are reset from the map.
                notifyDataSetChanged()
            }

            btn_plus_extras.setOnClickListener {
                val number = extras_num.text.toString().toInt()

                // A count of 0..8 steps up with plus still on, 9 steps to 10 and greys plus, and
                // at 10 or above nothing is added.
                if (number in 0..8) {
                    btn_plus_extras.isEnabled = true
                    btn_plus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus_on))

                    btn_minus_extras.isEnabled = true
                    btn_minus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus_on))

                    extras_num.text = (extras_num.text.toString().toInt() + 1).toString()
                } else if (number == 9) {
                    btn_plus_extras.isEnabled = false
                    btn_plus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus_off))

                    btn_minus_extras.isEnabled = true
                    btn_minus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus_on))

                    extras_num.text = (extras_num.text.toString().toInt() + 1).toString()
                } else {
                    btn_plus_extras.isEnabled = false
                    btn_plus_extras.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus_off))
                }

                quantities[model.prodCode] = extras_num.text.toString().toInt()
                // Works like the minus path but with "+"; for example, a tap at 9 stores 10 and
                // reports "+" and "10".
                clickListener.onQuantityChanged(holder.itemView, "+", model.unitPrice, model.prodCode!!, extras_num.text.toString())

                notifyDataSetChanged()
            }

            extras_title.text = String.format(Locale.getDefault(), "%s", model.name)

            // The price is formatted by AppUtils and passed as the format argument of the
            // cleaning_manager_symbol string.
            dollar_extras.text = String.format(Locale.getDefault(), context.getString(R.string.cleaning_manager_symbol), AppUtils.instance.formatNumber(model.unitPrice))

            // loop to get the prod elements and append it to the string
            val item= model.prodElements
            var value = ""
            // prodElements must be non-null, or the !! throws.
            for (i in item!!.indices) {
                value += item[i].name + " " + item[i].qty + " | "
            }
            //remove last | sign from the string
            if (value.isNotEmpty()) value = value.substring(0, value.lastIndexOf("|"))

            extras_description.text = value
        }
    }

    fun setItems(items: ArrayList<BundleProductModel>) {
        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    interface OnExtrasChangeListener {
        fun onQuantityChanged(view: View, operator: String, price: Double, prodCode: String, qty: String)
    }
}
