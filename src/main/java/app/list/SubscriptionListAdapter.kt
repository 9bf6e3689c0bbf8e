/*
 * Lists subscriptions with a name, end date and message, and lets the user choose one through row
 * radio buttons. Rows whose Status is 1 can be chosen; other rows hide and disable the radio and
 * the row background. The choice is shared as selectedButton, whose tag holds the row position,
 * and selectedSubscription. The radio listener and SubscriptionClickListener both update the
 * choice, then enable and restyle btn_continue_subscription. getSelectedSubscription reads it back
 * after a choice has been made, and setItems swaps the data while keeping the choice.
 */
package app.list

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseActivity
import app.places.model.Subscription
import app.progress.ProgressViewHolder
import app.ui.util.CustomTypefaceSpan
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton
import java.util.Locale

class SubscriptionListAdapter(private val activity: Activity) :
    RecyclerView.Adapter<ProgressViewHolder>() {

    private val items = ArrayList<Subscription>()
    private var selectedButton: CompoundButton? = null
    private var selectedSubscription: Subscription? = null

    private fun styleInactiveButton(btn: NeumorphButton) {
        btn.setBackgroundColor(activity.resources.getColor(R.color.middleGray_80_def, null))
        btn.setShadowColorDark(activity.resources.getColor(R.color.background_def, null))
        btn.setShadowColorLight(activity.resources.getColor(R.color.background_def, null))
        btn.setTextColor(activity.resources.getColor(R.color.middleGray_def, null))
    }

    private fun styleActiveButton(btnContinue: NeumorphButton) {
        btnContinue.setBackgroundColor(activity.resources.getColor(R.color.premoTiger, null))
        btnContinue.setShadowColorDark(activity.resources.getColor(R.color.premoshadow_def, null))
        btnContinue.setShadowColorLight(activity.resources.getColor(R.color.ghostWhite_def, null))
        btnContinue.setTextColor(activity.resources.getColor(R.color.ghostWhite_def, null))
    }


    private fun getItem(i: Int): Subscription {
        return items[i]
    }

    /**
     * Enables the continue button only when a subscription is chosen; the lookup goes through the
     * activity, so its layout must contain this id.
     */
    private fun updateContinueButton() {
        val isEnabled = selectedSubscription != null

        activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription).isEnabled = isEnabled

        if (isEnabled) {
            styleActiveButton(activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription))
        } else {
            styleInactiveButton(activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription))
        }
    }

    /**
     * Requires a prior choice, since selectedButton!! throws otherwise; a tag of -1 raises
     * RuntimeException, else selectedSubscription is returned or, if null, the item at the radio's
     * tag position.
     */
    fun getSelectedSubscription(): Subscription {
        if (selectedButton!!.tag == -1)
            throw RuntimeException("Selected item not found")

        return selectedSubscription ?: getItem(selectedButton!!.tag as Int)
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        holder.itemView.let { view ->
            val data = items[position]

            // Set before the checked state below, so the change listener, which takes the position
            // from the tag, reads this row's position.
            view.findViewById<RadioButton>(R.id.rbtn_subscription).tag = position

            val baseActivity = activity as BaseActivity

            view.findViewById<TextView>(R.id.tv_package_type).text = data.SubsName

            // Inserts EndDate into the subscription_ends_date format string using the device
            // locale.
            view.findViewById<TextView>(R.id.tv_subscription_end_date).text = String.format(Locale.getDefault(), view.context.getString(R.string.subscription_ends_date), data.EndDate)

            // Status 1 picks one end-date text style here and, further down, makes the row
            // selectable.
            if (data.Status == 1)
                view.findViewById<TextView>(R.id.tv_subscription_end_date).setTextAppearance(R.style.michael_12_noto_reg)
            else
                view.findViewById<TextView>(R.id.tv_subscription_end_date).setTextAppearance(R.style.john_12_noto_reg)

            // An empty PropertyName gives the fixed subscription_msg2 text; otherwise the name is
            // formatted into subscription_msg and then shown in bold.
            if (data.PropertyName == "") {
                view.findViewById<TextView>(R.id.tv_subscription_msg).text = view.context.getString(R.string.subscription_msg2)
            } else {
                view.findViewById<TextView>(R.id.tv_subscription_msg).text = String.format(Locale.getDefault(), view.context.getString(R.string.subscription_msg), data.PropertyName)

                highlightWord(view.findViewById<TextView>(R.id.tv_subscription_msg), data.PropertyName)
            }


            if (data.Status == 1) {
                view.findViewById<RadioButton>(R.id.rbtn_subscription).visibility = View.VISIBLE
                view.findViewById<RadioButton>(R.id.rbtn_subscription).isEnabled = true
                view.findViewById<ConstraintLayout>(R.id.main_background).isEnabled = true
                // Uses Subscription equality: only the row whose item equals the chosen one is
                // checked.
                view.findViewById<RadioButton>(R.id.rbtn_subscription).isChecked =
                    selectedSubscription != null && data == selectedSubscription

                // Re-points selectedButton at this recycled view, so a later choice unchecks the
                // radio that is actually on screen.
                if (view.findViewById<RadioButton>(R.id.rbtn_subscription).isChecked)
                    selectedButton = view.findViewById(R.id.rbtn_subscription)
            } else {
                // The radio keeps its listener, but a disabled radio and a disabled background
                // take no taps, so the user cannot choose these rows.
                view.findViewById<RadioButton>(R.id.rbtn_subscription).visibility = View.INVISIBLE
                view.findViewById<RadioButton>(R.id.rbtn_subscription).isEnabled = false
                view.findViewById<ConstraintLayout>(R.id.main_background).isEnabled = false
            }

            // Example: moving from row 1 to row 3 compares tag 3 with tag 1, unchecks row 1 and
            // stores row 3's radio; that uncheck re-enters this listener with isChecked false and
            // matching tags, so nothing more changes.
            view.findViewById<RadioButton>(R.id.rbtn_subscription).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    val tag = button.tag
                    if (isChecked)
                        selectedSubscription = items[tag as Int]

                    if (selectedButton == null) {
                        selectedButton = button
                    } else if (tag != selectedButton!!.tag) {
                        selectedButton!!.isChecked = false
                        selectedButton = button
                    }

                    // selectedButton is always non-null after the block above, so this always
                    // enables the continue button and styles it as active.
                    activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription).isEnabled = selectedButton != null
                    if (activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription).isEnabled)
                        styleActiveButton(activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription))
                    else
                        styleInactiveButton(activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription))
                }
            })

            view.findViewById<ConstraintLayout>(R.id.main_background).setOnClickListener(SubscriptionClickListener(view, this, position))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProgressViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.subscription_list_item, parent, false)

        return ProgressViewHolder(view)
    }

    /**
     * Row taps check the radio, which fires its listener first when it was unchecked; the
     * comparison and button update below then repeat that result.
     */
    class SubscriptionClickListener(private val itemView: View, private val adapter: SubscriptionListAdapter, private val position: Int): View.OnClickListener {
        override fun onClick(view: View) {
            itemView.findViewById<RadioButton>(R.id.rbtn_subscription).isChecked = true

            val tag = itemView.findViewById<RadioButton>(R.id.rbtn_subscription).tag

            if (adapter.selectedButton == null) {
                adapter.selectedButton = itemView.findViewById(R.id.rbtn_subscription)
            } else if (tag != adapter.selectedButton!!.tag) {
                adapter.selectedButton!!.isChecked = false
                adapter.selectedButton = itemView.findViewById(R.id.rbtn_subscription)
            }

            adapter.activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription).isEnabled = !(adapter.selectedButton == null)
            if (adapter.activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription).isEnabled)
                adapter.styleActiveButton(adapter.activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription))
            else
                adapter.styleInactiveButton(adapter.activity.findViewById<NeumorphButton>(R.id.btn_continue_subscription))
        }
    }

    /**
     * Keeps the current choice, so the continue button reflects a choice made before the reload;
     * every row is then rebound.
     */
    fun setItems(newItems: ArrayList<Subscription>) {
        items.clear()
        items.addAll(newItems)

        updateContinueButton()

        notifyDataSetChanged()
    }

    /**
     * Bolds the first occurrence of word, which the text must contain: otherwise indexOf gives -1
     * and setSpan rejects the range. For text "Active for Home A" and word "Home A", the span
     * covers indices 11 to 17. The font must also load, as the !! throws on null.
     */
    fun highlightWord(content: TextView, word: String) {
        val contentStr = content.text.toString()
        val i1 = contentStr.indexOf(word)
        val i2 = i1 + word.length

        val spanText = SpannableString(contentStr)
        val typeface = ResourcesCompat.getFont(content.context, R.font.notosans_bold)!!
        spanText.setSpan(CustomTypefaceSpan("", typeface), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.text = spanText
    }

    override fun getItemCount() = items.size
}
