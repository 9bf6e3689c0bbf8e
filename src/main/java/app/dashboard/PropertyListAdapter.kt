/*
 * Lists property names in a RecyclerView and shows the one whose name matches the current property
 * kept in CacheStore in bold, with the rest in regular type. addItems and replaceItems fill the
 * rows, and each redraws the whole list. A tap on a row's name sets the view's tag to that item's
 * Id and hands the view to the clickListener given to the constructor, which has to read the id
 * back from the tag.
 */
package app.dashboard

import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.places.model.IdNamePair
import app.progress.ProgressViewHolder
import app.ui.util.CustomTypefaceSpan
import com.evsato.premo.R

class PropertyListAdapter(private val clickListener: View.OnClickListener)
    : RecyclerView.Adapter<ProgressViewHolder>() {

    private val TAG = "PropertyListAdapter"

    private val items = ArrayList<IdNamePair>()

    fun getItem(i: Int): IdNamePair {
        return items[i]
    }

    /**
     * The current property is read from CacheStore on every bind, so the bold row follows it
     * whenever the list is rebound.
     */
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = items[position]
        val current = CacheStore.getCurrentProperty(itemView.context)
        val fullName = item.Name + " " + current.name

        // Setting a plain String drops any span left on a recycled view, so the row then carries
        // just the one font span applied below.
        itemView.findViewById<TextView>(ViewIds.tv_property_name).text = items[position].Name
        if (item.Name == current.name) {
            highlightBold(itemView.findViewById(ViewIds.tv_property_name), items[position].Name)
        } else {
            highlightRegular(itemView.findViewById(ViewIds.tv_property_name), items[position].Name)
        }
        itemView.findViewById<TextView>(ViewIds.tv_property_name).setOnClickListener {
            it.tag = items[position].Id
            clickListener.onClick(it)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        val itemView = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.list_item_property, viewGroup, false)
        return ProgressViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends to the rows already shown; replaceItems drops the old rows first.
     */
    fun addItems(items: ArrayList<IdNamePair>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun replaceItems(items: ArrayList<IdNamePair>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The span covers the first occurrence of word in the view's text. Here the text is the name
     * itself, so for "Harbor" start is 0, end is 6 and the whole name turns bold.
     */
    fun highlightBold(content: TextView, word: String) {
        val string = content.text.toString()
        val start = string.indexOf(word)
        val end = start + word.length
        val spannable = SpannableString(string)
        var typefaceSpan = CustomTypefaceSpan(
                "",
                ResourcesCompat.getFont(content.context, R.font.notosans_bold)!!)
        spannable.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.text = spannable
    }

    /**
     * Mirrors highlightBold, but applies the regular font so that rows which are not the current
     * property get an explicit typeface span too.
     */
    fun highlightRegular(content: TextView, word: String) {
        val string = content.text.toString()
        val start = string.indexOf(word)
        val end = start + word.length
        val spannable = SpannableString(string)
        var typefaceSpan = CustomTypefaceSpan(
                "",
                ResourcesCompat.getFont(content.context, R.font.notosans_regular)!!)
        spannable.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.text = spannable
    }
}
