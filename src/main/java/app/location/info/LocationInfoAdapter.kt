package app.location.info

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.progress.ProgressViewHolder
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import soup.neumorphism.NeumorphCardView

/**
 * List of local information rows. Location taps and text edits are reported to the listener by the
 * row position captured at bind time.
 */
class LocationInfoAdapter(private val onClickListener: ItemActionListener): RecyclerView.Adapter<ProgressViewHolder>() {


    interface ItemActionListener {

        fun onLocationClicked(position: Int)
        fun onOtherInfoChanged(position: Int, text: String)

    }



    // member variable
    // 현재 adapter size 가 적용될 context
    private var context: Context? = null
    // local info list 저장 리스트
    val items = arrayListOf<PropertyLocalInformationModel>()

    // 현재 포커스의 위치를 알고 있는 값
    // adapter 가 화면에 보여지는 리스트 값들이며 일정 값 이외에는 nullable 현상이 생김
    private var focusedPosition = -1
    // 현재 설정된 커서의 위치 값을 알고 있는 값
    // nullable 을 해결하기 위해 만든 값
    private var cursorPosition = -1



    /**
     * Highlights the card while the field has focus. On losing focus, the label above the field
     * stays visible only if the field has text. This needs context, which onBindViewHolder sets,
     * or the context!! calls throw.
     */
    fun setupEditFocus(cardView: NeumorphCardView, editText: EditText, hint: TextView, msg: String) {

        editText.setOnFocusChangeListener { view, hasFocus ->

            if (hasFocus) {

                // The placeholder is cleared while focused because the visible label already shows
                // the title.
                editText.hint = ""
                cardView.setBackgroundColor(this.context!!.resources.getColor(R.color.ghostWhite_def, null))
                cardView.strokeColor = ColorStateList.valueOf(this.context!!.resources.getColor(R.color.premoTiger, null))
                hint.visibility = View.VISIBLE

            } else {

                val text = editText.getText()

                // editText 에 값이 있다면 TextView 를 보이게 함
                if (text.isNotEmpty()) hint.visibility = View.VISIBLE
                else hint.visibility = View.GONE

                editText.hint = msg
                cardView.setBackgroundColor(this.context!!.resources.getColor(R.color.background_def, null))
                cardView.strokeColor = ColorStateList.valueOf(this.context!!.resources.getColor(R.color.middleGray_def, null))

            }

        }

    }

    fun setFocusedPosition(position: Int) {
        focusedPosition = position
    }

    fun setCursorPosition(position: Int) {
        cursorPosition = position
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_location_info, parent, false)
        return ProgressViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {

        val item = holder.itemView
        val model = items[position]

        // Stored for setupEditFocus and its focus callbacks, which resolve colours through this
        // context.
        context = item.context

        // 위치 타이틀 처리
        item.findViewById<TextView>(R.id.edit_location_info_name).text = model.name
        // 기타 정보 입력 값 처리
        (item.findViewById<EditText>(R.id.edit_location_other_info).getTag(R.id.edit_location_other_info) as? TextWatcher)?.let { item.findViewById<EditText>(R.id.edit_location_other_info).removeTextChangedListener(it) }
        item.findViewById<EditText>(R.id.edit_location_other_info).setText(model.otherInfo)
        // 기타 정보 입력 값 타이틀 바 하이라이트 처리
        setupEditFocus(
            item.findViewById(R.id.layout_edit_location_other_info),
            item.findViewById(R.id.edit_location_other_info),
            item.findViewById(R.id.tv_location_other_info_hint),
            context!!.getString(R.string.other_info)
        )
        // 위치 정보 등록 처리
        item.findViewById<NeumorphCardView>(R.id.layout_edit_location_info_name).setOnClickListener { onClickListener.onLocationClicked(position) }

        // 이미 등록된 값이 존재 한다면 위치 정보 등록을 수정 불가로 설정
        if (model.name.isNotEmpty()) item.findViewById<NeumorphCardView>(R.id.layout_edit_location_info_name).isEnabled = false

        // 위치 정보 초기화 버튼 등록 및 처리
        item.findViewById<TextView>(R.id.location_item_reset).setOnClickListener {

            // Replaces the row with an empty model and rebinds only that position, so the name and
            // other info are cleared.
            updateItem(position, PropertyLocalInformationModel())

            // Re-enabled here because a bind only disables the card when a name exists and never
            // enables it again.
            item.findViewById<NeumorphCardView>(R.id.layout_edit_location_info_name).isEnabled = true

        }

        val otherInfoWatcher = object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                val text = item.findViewById<EditText>(R.id.edit_location_other_info).text.toString()

                // The listener gets every change, including an empty text, before the checks
                // below.
                onClickListener.onOtherInfoChanged(position, text)

                // focusedPosition is overwritten by whatever setCursorPosition last stored. The
                // model is only written when the caller marked this row as the one being edited.
                focusedPosition = cursorPosition

                // Empty text is written back too, so clearing the field clears otherInfo in the
                // model.
                if (focusedPosition == position) {

                    if (model.otherInfo != charSequence.toString()) {

                        model.otherInfo = item.findViewById<EditText>(R.id.edit_location_other_info).text.toString()

                    }

                }

            }

        }

        item.findViewById<EditText>(R.id.edit_location_other_info).addTextChangedListener(otherInfoWatcher)
        item.findViewById<EditText>(R.id.edit_location_other_info).setTag(R.id.edit_location_other_info, otherInfoWatcher)

    }



    /**
     * [ArrayList] 내 원하는 위치에 원하는 값을 추가한다.
     *
     * @param position 원하는 위치
     * @param item 수용할 값
     */
    fun addItem(position: Int, item: PropertyLocalInformationModel) {

        items.add(position, item)

        notifyItemInserted(position)
        // A full rebind follows because click and text listeners capture position at bind time.
        // Inserting at 0 shifts every later row, so their captured positions must be refreshed.
        notifyDataSetChanged()

    }

    /**
     * [ArrayList] 내 원하는 위치의 값을 지운다.
     *
     * @param position 지우고자 하는 아이템의 위치
     */
    fun removeItem(position: Int) {

        items.removeAt(position)

        notifyItemRemoved(position)
        // As in addItem, the rows after the removed one need fresh positions in their listeners.
        notifyDataSetChanged()

    }

    /**
     * [ArrayList] 내 원하는 위치의 값을 수정한다.
     *
     * @param position 수정하고자 하는 아이템의 위치
     * @param item 수정 값
     */
    fun updateItem(position: Int, item: PropertyLocalInformationModel) {

        // The slot now holds a different object, so edits made through the previously bound model
        // no longer reach items.
        items[position] = item

        notifyItemChanged(position)

    }

    /**
     * [ArrayList] 로 이루어진 리스트 값들을 교체한다.
     *
     * @param items 변경하고자 하는 [ArrayList]
     */
    fun replaceItems(items: ArrayList<PropertyLocalInformationModel>) {

        this.items.clear()
        // The entries are copied into the adapter's own list, and the caller's list is not kept.
        this.items.addAll(items)

        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return items.size
    }

}
