/*
 * Lists a guest's properties followed by one check-in row. Each property row shows the name and
 * the formatted stay date. The name is bold when it matches the cached current reservation's
 * property name, and regular otherwise. Tapping a property row passes its reservation id to the
 * listener, and tapping the check-in row calls the listener's check-in method. setItems replaces
 * the list, and the view type of each position decides which layout is inflated and bound.
 */
package app.guest.property

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.progress.ProgressViewHolder
import app.ui.util.CustomTypefaceSpan
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.guest.GuestInfoModel

class GuestPropertyAdapter(
    private val clickListener: PropertyActionListener
) : RecyclerView.Adapter<ProgressViewHolder>() {

    /**
     * Receives the taps from both kinds of row.
     */
    interface PropertyActionListener {
        fun onPropertySelected(reservId: String)
        fun onCheckInClicked()
    }

    private val items = ArrayList<GuestInfoModel>()

    fun setItems(items: ArrayList<GuestInfoModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    companion object {
        private const val VIEW_TYPE_PROPERTY = 0
        private const val VIEW_TYPE_CHECKIN = 1
    }

    /**
     * The word must occur in the label's current text, and only its first occurrence gets the
     * span. Rebuilding from toString() drops any earlier span, so a recycled row never keeps an
     * old style.
     */
    fun applyBoldHighlight(content: TextView, word: String) {
        val text = content.text.toString()
        val startIndex = text.indexOf(word)
        val endIndex = startIndex + word.length

        val spannableString = SpannableString(text)
        val typeface = ResourcesCompat.getFont(content.context, R.font.notosans_bold)
        val typefaceSpan = CustomTypefaceSpan("", typeface!!)
        spannableString.setSpan(typefaceSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.text = spannableString
    }

    /**
     * Works like applyBoldHighlight, with the regular font.
     */
    private fun applyRegularHighlight(content: TextView, word: String) {
        val text = content.text.toString()
        val startIndex = text.indexOf(word)
        val endIndex = startIndex + word.length

        val spannableString = SpannableString(text)
        // Apply regular font to the matched word
        val typeface = ResourcesCompat.getFont(content.context, R.font.notosans_regular)
        val typefaceSpan = CustomTypefaceSpan("", typeface!!)
        spannableString.setSpan(typefaceSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.text = spannableString
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_PROPERTY -> {
                val v = holder.itemView
                val item = items[position]

                // Matching is by property name, so two reservations at properties with the same
                // name are both shown in bold.
                val currentStayProperty = CacheStore.getCurrentReservation(v.context)
                val propertyName = v.findViewById<TextView>(ViewIds.tv_property_name).apply {
                    text = item.propName
                }

                v.findViewById<TextView>(ViewIds.tv_property_date).apply {
                    text = v.context.getString(R.string.mid_date_format).let {
                        item.getGuestPropertyDate(it)
                    }
                }

                if (item.propName == currentStayProperty.propName) {
                    // The whole name is passed as the word, so the span covers the full label.
                    applyBoldHighlight(propertyName, item.propName)
                } else {
                    applyRegularHighlight(propertyName, item.propName)
                }

                items[position].let { model ->
                    v.setOnClickListener {
                        clickListener.onPropertySelected(model.reservId)
                    }
                }
            }

            VIEW_TYPE_CHECKIN -> {
                holder.itemView.findViewById<ConstraintLayout>(ViewIds.layout_check_in).setOnClickListener {
                    clickListener.onCheckInClicked()
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        // Any view type other than the property type inflates the check-in layout.
        return when (viewType) {
            VIEW_TYPE_PROPERTY -> {
                val itemView =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_guest_property, viewGroup, false)
                ProgressViewHolder(itemView)
            }
            else -> {
                val itemView =
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.list_item_guest_property_checkin,
                        viewGroup,
                        false
                    )
                ProgressViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        // Both branches come to the item count plus one, so three properties give four rows and an
        // empty list shows just the check-in row.
        return if (items.size != 0) {
            1 + items.size
        } else {
            1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The position after the last property, which is index 0 when the list is empty, is the
        // check-in row.
        return if (position == items.size) {
            VIEW_TYPE_CHECKIN
        } else {
            VIEW_TYPE_PROPERTY
        }
    }
}
