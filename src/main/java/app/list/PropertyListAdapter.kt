/*
 * Shows PropertyModel rows, each with a name, an image and a radio button, and keeps the newest
 * choice as the only checked radio by unchecking the previous one. The choice lives in two shared
 * fields: selectedButton, whose tag holds the chosen row's position, and selectedProperty, the
 * chosen item. The radio change listener and PropertyClickListener both update these fields and
 * turn on the activity's btn_continue. getSelectedProperty reads the choice back, so it needs a
 * selection to have been made first.
 */
package app.list

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.progress.ProgressViewHolder
import app.ui.util.ImageLoader
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyModel
import soup.neumorphism.NeumorphButton

class PropertyListAdapter(private val activity: Activity) :
    RecyclerView.Adapter<ProgressViewHolder>() {

    private val items = ArrayList<PropertyModel>()
    /**
     * Radio of the current choice; its tag is compared with a tapped radio's tag to tell whether a
     * different row was picked.
     */
    private var selectedButton: CompoundButton? = null
    private var selectedProperty: PropertyModel? = null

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


    private fun getItem(i: Int): PropertyModel {
        return items[i]
    }

    /**
     * Enables btn_continue only when a property is chosen; the lookup goes through the activity,
     * so its layout must contain that id.
     */
    private fun updateContinueButton() {
        val isEnabled = selectedProperty != null

        activity.findViewById<NeumorphButton>(R.id.btn_continue).isEnabled = isEnabled

        if (isEnabled) {
            styleActiveButton(activity.findViewById<NeumorphButton>(R.id.btn_continue))
        } else {
            styleInactiveButton(activity.findViewById<NeumorphButton>(R.id.btn_continue))
        }
    }

    /**
     * Requires a prior choice, because selectedButton!! throws otherwise; a tag of -1 raises
     * RuntimeException, else selectedProperty is returned or, if null, the item at the radio's tag
     * position.
     */
    fun getSelectedProperty(): PropertyModel {
        if (selectedButton!!.tag == -1)
            throw RuntimeException("Selected item not found")

        return selectedProperty ?: getItem(selectedButton!!.tag as Int)
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        holder.itemView.let { view ->
            val data = items[position]
            view.findViewById<TextView>(R.id.tv_home_name).text = data.name
            ImageLoader.load(activity, data.imageUrl, view.findViewById<ImageView>(R.id.gray_half), 15f, false)

            // Detaching the listener before restoring the checked state keeps a recycled row's old
            // listener from firing and changing the selection.
            view.findViewById<RadioButton>(R.id.rbtn_home).setOnCheckedChangeListener(null)
            view.findViewById<RadioButton>(R.id.rbtn_home).tag = position
            // Uses PropertyModel equality: only the row whose item equals the chosen one is
            // checked.
            view.findViewById<RadioButton>(R.id.rbtn_home).isChecked =
                selectedProperty != null && data == selectedProperty

            // Re-points selectedButton at the recycled view now showing the chosen row, so a later
            // choice unchecks the radio that is on screen.
            if (view.findViewById<RadioButton>(R.id.rbtn_home).isChecked)
                selectedButton = view.findViewById(R.id.rbtn_home)

            view.findViewById<RadioButton>(R.id.rbtn_home).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    activity.findViewById<NeumorphButton>(R.id.btn_continue).isEnabled = true
                    styleActiveButton(activity.findViewById<NeumorphButton>(R.id.btn_continue))

                    val tag = button.tag
                    if (isChecked) selectedProperty = getItem(tag as Int)

                    // Example: choosing row 0 and then row 2 compares tag 2 with tag 0, unchecks
                    // row 0 and stores row 2's radio; that uncheck re-enters this listener with
                    // isChecked false and matching tags, so nothing more changes.
                    if (selectedButton == null) {
                        selectedButton = button
                    } else if (tag != selectedButton!!.tag) {
                        selectedButton!!.isChecked = false
                        selectedButton = button
                    }
                }
            })

            view.findViewById<ImageView>(R.id.main_background).setOnClickListener(PropertyClickListener(view, this, position))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProgressViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.home_list_item, parent, false)

        return ProgressViewHolder(view)
    }

    /**
     * Handles row taps: if the radio was unchecked, checking it fires its change listener first,
     * which already records the choice, so the tag comparison then finds the same button.
     */
    class PropertyClickListener(private val itemView: View, private val adapter: PropertyListAdapter, private val position: Int): View.OnClickListener {
        override fun onClick(view: View) {
            adapter.activity.findViewById<NeumorphButton>(R.id.btn_continue).isEnabled = true
            adapter.styleActiveButton(adapter.activity.findViewById<NeumorphButton>(R.id.btn_continue))

            itemView.findViewById<RadioButton>(R.id.rbtn_home).isChecked = true

            val tag = itemView.findViewById<RadioButton>(R.id.rbtn_home).tag

            if (adapter.selectedButton == null) {
                adapter.selectedButton = itemView.findViewById(R.id.rbtn_home)
            } else if (tag != adapter.selectedButton!!.tag) {
                adapter.selectedButton!!.isChecked = false
                adapter.selectedButton = itemView.findViewById(R.id.rbtn_home)
            }
        }
    }

    /**
     * Keeps the current choice, so the continue button stays enabled after a reload if a property
     * was chosen earlier; every row is then rebound.
     */
    fun setItems(newItems: ArrayList<PropertyModel>) {
        items.clear()
        items.addAll(newItems)

        updateContinueButton()

        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
}
