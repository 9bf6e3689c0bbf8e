/*
 * Gives dialog fragments a shared set of UI helpers: focus-driven styling for neumorphic input
 * cards with floating labels, TextWatchers that show clear and show/hide buttons and enable a
 * submit button from input length, click debouncing, a progress dialog, and spans that bold or
 * color words in a TextView. The setup methods install focus listeners and watchers built from the
 * private listener classes, which hold direct references to the views they change. The only state
 * the fragment holds is progressDialog, created by setProgressDialogFor and cleared by
 * dismissProgressDialog, which hideProgress reaches after a delay. The setup and span helpers must
 * run after the views exist, and the span helpers only after the TextView's text is set.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import app.progress.ProgressDialog
import app.ui.util.CustomTypefaceSpan
import com.evsato.premo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView

open class BaseDialogFragment : DialogFragment() {

    /**
     * The one progress dialog this fragment shows. setProgressDialogFor builds it lazily and
     * dismissProgressDialog sets it back to null, so a call after a dismissal builds a fresh
     * instance.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Dismisses only when a dialog exists and is showing. An IllegalArgumentException from dismiss
     * is printed rather than thrown, and the field is cleared in every case, so a second call, or
     * a call with no dialog, does nothing.
     */
    private fun dismissProgressDialog(){
        if (progressDialog != null && progressDialog?.isShowing == true){
            try {
                progressDialog?.dismiss()
            } catch (e: IllegalArgumentException){
                e.printStackTrace()
            }
        }

        progressDialog = null
    }

    /**
     * Styles the card and label from the field's focus. On focus the placeholder is blanked, the
     * card turns ghost white with a tiger stroke and the separate hint label appears. On blur the
     * placeholder returns, the card goes back to the background color with a gray stroke, and the
     * label hides even if text was typed. Assigning onFocusChangeListener replaces any listener
     * set earlier on the same EditText.
     */
    fun setupFocusHint(cardView: NeumorphCardView, editText: EditText, hint: TextView, msg: String){

        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    editText.hint = ""
                    cardView.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                    cardView.strokeColor = ColorStateList.valueOf(resources.getColor(R.color.premoTiger, null))
                    hint.visibility = View.VISIBLE
                }
                else {
                    editText.hint = msg
                    cardView.setBackgroundColor(resources.getColor(R.color.background_def, null))
                    cardView.strokeColor = ColorStateList.valueOf(resources.getColor(R.color.middleGray_def, null))
                    hint.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Applies the same focus styling as setupFocusHint, except that on blur the label stays
     * visible while the field holds text, so the typed value keeps its caption. It also ties btn's
     * enabled state to the field being non-empty.
     */
    fun setupEditTextWithButton(cardView: NeumorphCardView, editText: EditText, hint: TextView, msg: String, btn: TextView){

        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    editText.hint = ""
                    cardView.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                    cardView.strokeColor = ColorStateList.valueOf(resources.getColor(R.color.premoTiger, null))
                    hint.visibility = View.VISIBLE
                }
                else {
                    if (editText.text.isNotEmpty()){
                        hint.visibility = View.VISIBLE
                    } else{
                        hint.visibility = View.GONE
                    }

                    editText.hint = msg
                    cardView.setBackgroundColor(resources.getColor(R.color.background_def, null))
                    cardView.strokeColor = ColorStateList.valueOf(resources.getColor(R.color.middleGray_def, null))

                }
            }
        }

        // Each call adds another watcher rather than replacing one; duplicates all set the same
        // state, so they agree. btn only changes on an edit, so it keeps its current enabled state
        // until the first keystroke.
        editText.addTextChangedListener(ButtonEnableWatcher(btn))

    }

    /**
     * Enables the button when the text has at least one character. For example, typing 'a' enables
     * it and deleting back to empty disables it. The two other callbacks are required by
     * TextWatcher and do nothing.
     */
    private class ButtonEnableWatcher(private val button: TextView) : TextWatcher{
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            button.isEnabled = editable.length > 0
        }

    }


    /**
     * Gives a NeumorphButton a muted look: a gray fill, gray text, and both shadow colors equal to
     * the background color. Only colors change; the enabled state is left as it is.
     */
    fun styleGrayButton(btn: NeumorphButton){
        btn.setBackgroundColor(resources.getColor(R.color.middleGray_80_def, null))
        btn.setShadowColorDark(resources.getColor(R.color.background_def, null))
        btn.setShadowColorLight(resources.getColor(R.color.background_def, null))
        btn.setTextColor(resources.getColor(R.color.middleGray_def, null))
    }

    /**
     * Counterpart of styleGrayButton, with a tiger fill, white text and distinct dark and light
     * shadows. Both methods set the same four properties, so calling one after the other fully
     * switches the look.
     */
    fun styleTigerButton(btn: NeumorphButton){
        btn.setBackgroundColor(resources.getColor(R.color.premoTiger, null))
        btn.setShadowColorDark(resources.getColor(R.color.premoshadow_def, null))
        btn.setShadowColorLight(resources.getColor(R.color.ghostWhite_def, null))
        btn.setTextColor(resources.getColor(R.color.white, null))
    }

    // Ignores clicks that arrive within [interval] ms of the last handled one.
    class OneClickListener(
        private val interval: Int = 1000,
        private val onOneClick: (View) -> Unit
    ) : View.OnClickListener {
        /**
         * Starts at 0, and elapsedRealtime counts from boot, so the first click passes whenever
         * the device has been up longer than the interval.
         */
        private var lastClickTime: Long = 0
        override fun onClick(v: View?) {
            // Only handled clicks move lastClickTime. With interval 1000, a click at 5000 ms is
            // handled and one at 5600 is dropped (600 < 1000) without moving the time. One at 6000
            // is handled, because 1000 is not less than 1000.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()
            onOneClick(v!!)
        }
    }

    /**
     * Being declared inside the class, this extension is callable where a BaseDialogFragment is
     * the receiver in scope, such as subclass code. It always uses the default 1000 ms interval,
     * and each call creates a new listener with its own clock.
     */
    fun View.setOneClickListener(onClick: (View) -> Unit) {
        setOnClickListener(OneClickListener { onClick(it) })
    }


    /**
     * Creates the dialog on the first call and reuses it afterwards. If the activity is finishing,
     * the dialog is dismissed and cleared instead of shown; hideProgress is the public way to
     * close it.
     */
    fun setProgressDialogFor(activity: Activity) {
        if (progressDialog == null){
            progressDialog = ProgressDialog(activity)
        }
        if (activity.isFinishing){
            dismissProgressDialog()
        } else {
            progressDialog?.show()
        }
    }

    /**
     * Dismisses after a 500 ms delay on the main dispatcher. The coroutine runs in GlobalScope, so
     * it is not tied to this fragment's lifecycle. If setProgressDialogFor is called within those
     * 500 ms, it shows the same dialog, which this delayed dismissal then closes.
     */
    fun hideProgress(){
        GlobalScope.launch(Dispatchers.Main) {
            delay(500L)
            dismissProgressDialog()
        }
    }

    /**
     * Requests focus first so the input method has a focused view to attach to, then asks for the
     * soft keyboard with SHOW_IMPLICIT. requireActivity throws IllegalStateException if the
     * fragment is not attached.
     */
    fun showKeyboard(editText: EditText){
        editText.requestFocus()
        val imm: InputMethodManager = this.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Wires two password fields that share one submit button. Each field gets its own clear
     * button, show/hide eye, floating label and focus styling, and btn is enabled only while both
     * fields hold more than 4 characters. Both focus listeners and both watchers recompute that
     * rule, so it is rechecked on every edit and every focus change of either field.
     */
    fun setupPasswordFields(inputcard: NeumorphCardView, edit_inputText: EditText, tv_hint: TextView, msg: String, btn_textClear: ImageButton, btn_showHide: ImageView,
                      inputcard2: NeumorphCardView, edit_inputText2: EditText, tv_hint2: TextView, msg2: String, btn_textClear2: ImageButton, btn_showHide2: ImageView, btn: TextView){

        tv_hint.text = msg
        edit_inputText.hint = msg
        // The eye starts with whatever tag the layout gave it, so an untagged eye masks the text
        // on its first tap.
        btn_showHide.setOnClickListener(PasswordToggleListener(btn_showHide, edit_inputText))
        btn_textClear.setOnClickListener(ClearTextListener(edit_inputText))

        edit_inputText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    // This runs inside the focus callback, so requestFocus targets the view that
                    // already has focus and only the keyboard request matters.
                    showKeyboard(edit_inputText)
                    // Letter spacing is 0.4 whenever the field is focused or holds text. It is 0
                    // only when the field is unfocused and empty, which is when the placeholder is
                    // showing.
                    edit_inputText.letterSpacing = 0.4f
                    edit_inputText.hint = ""
                    inputcard.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                    inputcard.strokeColor = ColorStateList.valueOf(resources.getColor(R.color.premoTiger, null))
                    // The clear and eye buttons are shown only for a focused, non-empty field; the
                    // watcher keeps them in step while typing.
                    if (edit_inputText.text.isNotEmpty()){
                        btn_textClear.visibility = View.VISIBLE
                        btn_showHide.visibility = View.VISIBLE
                    } else{
                        btn_textClear.visibility = View.GONE
                        btn_showHide.visibility = View.GONE
                    }
                    tv_hint.visibility = View.VISIBLE
                }
                else {
                    // On blur the label stays when there is text, so the entered value keeps its
                    // caption, while the clear and eye buttons always hide.
                    if (edit_inputText.text.isNotEmpty()){
                        tv_hint.visibility = View.VISIBLE
                    } else{
                        tv_hint.visibility = View.GONE
                    }

                    // Spacing is reset to 0, then set back to 0.4 below if text remains, so an
                    // empty field shows its placeholder with normal spacing.
                    edit_inputText.letterSpacing = 0.toFloat()
                    edit_inputText.hint = msg
                    inputcard.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background_def))
                    inputcard.strokeColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.middleGray_def))
                    btn_textClear.visibility = View.GONE
                    btn_showHide.visibility = View.GONE

                    if (edit_inputText.text?.isNotEmpty() == true){
                        edit_inputText.letterSpacing = 0.4f
                    }
                }
                // More than 4 means at least 5 characters. 'abcd' with 'abcdef' leaves btn
                // disabled, while 'abcde' with 'abcdef' enables it.
                btn.isEnabled = edit_inputText.text.length > 4 && edit_inputText2.text.length > 4
            }
        }
        // The watcher receives both fields so that a change in either one rechecks the shared
        // length rule.
        edit_inputText.addTextChangedListener(FieldWatcher(btn_textClear, btn_showHide, btn, edit_inputText, edit_inputText2))

        tv_hint2.text = msg2
        edit_inputText2.hint = msg2
        btn_showHide2.setOnClickListener(PasswordToggleListener2(btn_showHide2, edit_inputText2))
        btn_textClear2.setOnClickListener(ClearTextListener2(edit_inputText2))
        // Mirrors the first field's listener, using the second field's card, label, buttons and
        // placeholder text.
        edit_inputText2.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    showKeyboard(edit_inputText2)
                    edit_inputText2.letterSpacing = 0.4f
                    edit_inputText2.hint = ""
                    inputcard2.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                    inputcard2.strokeColor = ColorStateList.valueOf(resources.getColor(R.color.premoTiger, null))

                    if (edit_inputText2.text.isNotEmpty()){
                        btn_textClear2.visibility = View.VISIBLE
                        btn_showHide2.visibility = View.VISIBLE
                    } else{
                        btn_textClear2.visibility = View.GONE
                        btn_showHide2.visibility = View.GONE
                    }
                    tv_hint2.visibility = View.VISIBLE
                }
                else {
                    if (edit_inputText2.text.isNotEmpty()){
                        tv_hint2.visibility = View.VISIBLE
                    } else{
                        tv_hint2.visibility = View.GONE
                    }
                    edit_inputText2.letterSpacing = 0.toFloat()
                    edit_inputText2.hint = msg2
                    inputcard2.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background_def))
                    inputcard2.strokeColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.middleGray_def))
                    btn_textClear2.visibility = View.GONE
                    btn_showHide2.visibility = View.GONE

                    if (edit_inputText2.text?.isNotEmpty() == true){
                        edit_inputText2.letterSpacing = 0.4f
                    }
                }
                btn.isEnabled = edit_inputText.text.length > 4 && edit_inputText2.text.length > 4

            }
        }
        // FieldWatcher2 also receives both fields, so typing in the second field rechecks the same
        // shared rule.
        edit_inputText2.addTextChangedListener(FieldWatcher2(btn_textClear2, btn_showHide2, btn, edit_inputText, edit_inputText2))
    }

    /**
     * Single-field variant of setupPasswordFields, with the same focus styling, label, spacing,
     * clear and eye buttons. The difference is that btn is enabled as soon as the field is
     * non-empty, not after 4 characters.
     */
    fun setupInputField(inputcard: NeumorphCardView, edit_inputText: EditText, tv_hint: TextView, msg: String, btn_textClear: ImageButton, btn_showHide: ImageView,
                      btn: TextView){

        tv_hint.text = msg
        edit_inputText.hint = msg
        btn_showHide.setOnClickListener(PasswordToggleListener3(btn_showHide, edit_inputText))
        btn_textClear.setOnClickListener(ClearTextListener3(edit_inputText))

        edit_inputText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    showKeyboard(edit_inputText)
                    edit_inputText.letterSpacing = 0.4f
                    edit_inputText.hint = ""
                    inputcard.setBackgroundColor(resources.getColor(R.color.ghostWhite_def, null))
                    inputcard.strokeColor = ColorStateList.valueOf(resources.getColor(R.color.premoTiger, null))
                    if (edit_inputText.text.isNotEmpty()){
                        btn_textClear.visibility = View.VISIBLE
                        btn_showHide.visibility = View.VISIBLE
                        // The focus listener sets btn as well, so its state is correct when focus
                        // changes before any edit, such as with prefilled text.
                        btn.isEnabled = true
                    } else{
                        btn_textClear.visibility = View.GONE
                        btn_showHide.visibility = View.GONE
                        btn.isEnabled = false
                    }
                    tv_hint.visibility = View.VISIBLE
                }
                else {
                    if (edit_inputText.text.isNotEmpty()){
                        tv_hint.visibility = View.VISIBLE
                    } else{
                        tv_hint.visibility = View.GONE
                    }

                    edit_inputText.letterSpacing = 0.toFloat()
                    edit_inputText.hint = msg
                    inputcard.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background_def))
                    inputcard.strokeColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.middleGray_def))
                    btn_textClear.visibility = View.GONE
                    btn_showHide.visibility = View.GONE

                    if (edit_inputText.text?.isNotEmpty() == true){
                        edit_inputText.letterSpacing = 0.4f
                        btn.isEnabled = true
                    }
                    else{
                        btn.isEnabled = false
                    }
                }
            }
        }
        // ClearButtonWatcher enables btn on any non-empty text, matching the rule the focus
        // listener applies.
        edit_inputText.addTextChangedListener(ClearButtonWatcher(btn_textClear, btn_showHide, btn))

    }

    /**
     * Attached to one field of the pair. The clear and eye buttons follow that field's own length
     * (editable), while submit follows the lengths of both fields. Visibility is updated even when
     * the field is unfocused, so a programmatic setText can show the buttons without focus.
     */
    private class FieldWatcher(private val clearButton: ImageButton, private val eyeButton: ImageView, private val submit: TextView, private val editText: EditText, private val editText2: EditText): TextWatcher{
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            val length = editable.length
            if (length > 0){
                clearButton.visibility = View.VISIBLE
                eyeButton.visibility = View.VISIBLE
            } else {
                clearButton.visibility = View.GONE
                eyeButton.visibility = View.GONE
            }
            submit.isEnabled = editText.text.length > 4 && editText2.text.length > 4

        }
    }

    /**
     * Toggles on the eye's tag. 'Show' reveals the text with HideReturnsTransformationMethod and
     * sets the tag to 'Hide' with the ic_hide icon. Any other tag, including none, masks the text
     * with PasswordTransformationMethod and sets 'Show' with ic_show, so the tag names what the
     * next tap will do.
     */
    private class PasswordToggleListener(private val eyeButton: ImageView, private val editText: EditText) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            if (eyeButton.tag == "Show"){
                editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                eyeButton.tag = "Hide"
                eyeButton.setBackgroundResource(R.drawable.ic_hide)
            }
            else{
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
                eyeButton.tag = "Show"
                eyeButton.setBackgroundResource(R.drawable.ic_show)
            }

        }

    }

    /**
     * Setting empty text fires the field's TextWatcher, which hides the clear and eye buttons and
     * rechecks the submit rule.
     */
    private class ClearTextListener(private val editText: EditText) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            editText.setText("")
        }
    }


    /**
     * Behaves the same as FieldWatcher but is attached to the second field; it still receives both
     * fields to apply the shared length rule.
     */
    private class FieldWatcher2(private val clearButton: ImageButton, private val eyeButton: ImageView, private val submit: TextView, private val editText: EditText, private val editText2: EditText): TextWatcher{
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            val length = editable.length
            if (length > 0){
                clearButton.visibility = View.VISIBLE
                eyeButton.visibility = View.VISIBLE
            } else {
                clearButton.visibility = View.GONE
                eyeButton.visibility = View.GONE
            }
            submit.isEnabled = editText.text.length > 4 && editText2.text.length > 4

        }
    }

    /**
     * Same toggle as PasswordToggleListener, used for the second field.
     */
    private class PasswordToggleListener2(private val eyeButton: ImageView, private val editText: EditText) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            if (eyeButton.tag == "Show"){
                editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                eyeButton.tag = "Hide"
                eyeButton.setBackgroundResource(R.drawable.ic_hide)
            }
            else{
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
                eyeButton.tag = "Show"
                eyeButton.setBackgroundResource(R.drawable.ic_show)
            }

        }

    }

    /**
     * Same as ClearTextListener; clearing fires FieldWatcher2 for the second field.
     */
    private class ClearTextListener2(private val editText: EditText) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            editText.setText("")
        }
    }

    /**
     * Single-field watcher: non-empty text shows the clear and eye buttons and enables submit,
     * while empty text hides them and disables it. Deleting the last character therefore disables
     * submit at once.
     */
    private class ClearButtonWatcher(private val clearButton: ImageButton, private val eyeButton: ImageView, private val submit: TextView): TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.length > 0){
                    clearButton.visibility = View.VISIBLE
                    eyeButton.visibility = View.VISIBLE
                    submit.isEnabled = true
                } else{
                    clearButton.visibility = View.GONE
                    eyeButton.visibility = View.GONE
                    submit.isEnabled = false
                }
            }
        }

    /**
     * Same toggle as the other eye listeners, used by setupInputField.
     */
    private class PasswordToggleListener3(private val eyeButton: ImageView, private val editText: EditText) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            if (eyeButton.tag == "Show"){
                editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                eyeButton.tag = "Hide"
                eyeButton.setBackgroundResource(R.drawable.ic_hide)
            }
            else{
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
                eyeButton.tag = "Show"
                eyeButton.setBackgroundResource(R.drawable.ic_show)
            }

        }

    }

    /**
     * Clearing fires ClearButtonWatcher, which hides the buttons and disables submit.
     */
    private class ClearTextListener3(private val editText: EditText) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            editText.setText("")
        }
    }

    /**
     * Colors each word dodger blue and sets it in bold Noto Sans. Only the first occurrence of
     * each word is styled, because indexOf returns the first match. Each word must occur in the
     * text, since a missing word gives a start of -1. Example: in 'Read terms and privacy', word1
     * 'terms' gives start 5 and end 10.
     */
    fun highlightWords(context: Context, content: TextView, word1: String, word2: String, word3: String, word4: String, word5: String, word6: String){
        // toString drops any spans already on the TextView, so styling from an earlier call to
        // this method or the bold helpers is replaced rather than added to.
        val s = content.text.toString()

        val aStart = s.indexOf(word1)
        val aEnd = aStart + word1.length

        val bStart = s.indexOf(word2)
        val bEnd = bStart + word2.length

        val cStart = s.indexOf(word3)
        val cEnd = cStart + word3.length

        val dStart = s.indexOf(word4)
        val dEnd = dStart + word4.length

        val eStart = s.indexOf(word5)
        val eEnd = eStart + word5.length

        val fStart = s.indexOf(word6)
        val fEnd = fStart + word6.length

        val spannable = SpannableString(s)

        // Each word gets two spans over the same range: a color span and a CustomTypefaceSpan.
        // When words overlap, each keeps its own spans on the shared characters.
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.dodgerBlue, null)),
            aStart,
            aEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val typeface: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface),
            aStart,
            aEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.dodgerBlue, null)),
            bStart,
            bEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val typeface1: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface1),
            bStart,
            bEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.dodgerBlue, null)),
            cStart,
            cEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val typeface2: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface2),
            cStart,
            cEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.dodgerBlue, null)),
            dStart,
            dEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val typeface3: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface3),
            dStart,
            dEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.dodgerBlue, null)),
            eStart,
            eEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val typeface4: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface4),
            eStart,
            eEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.dodgerBlue, null)),
            fStart,
            fEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val typeface5: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface5),
            fStart,
            fEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Assigning the SpannableString replaces the TextView's text with the same characters plus
        // all twelve spans.
        content.text = spannable

    }

    /**
     * Bolds the first occurrence of word in Noto Sans bold, without changing its color. The word
     * must occur in the text. Earlier spans on the TextView are lost, because the text is rebuilt
     * from its plain string.
     */
    fun boldWord(context: Context, content: TextView, word: String){
        val s = content.text.toString()

        val aStart = s.indexOf(word)
        val aEnd = aStart + word.length

        val spannable = SpannableString(s)
        val typeface: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface),
            aStart,
            aEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        content.text = spannable

    }

    /**
     * Two-word version of boldWord. Each word's first occurrence is bolded independently, so the
     * words may overlap or come in any order, but both must occur in the text.
     */
    fun boldTwoWords(context: Context, content: TextView, word1: String, word2: String){
        val s = content.text.toString()

        val bStart = s.indexOf(word1)
        val bEnd = bStart + word1.length

        val cStart = s.indexOf(word2)
        val cEnd = cStart + word2.length

        val spannable = SpannableString(s)

        val typeface2: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface2),
            bStart,
            bEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val typeface4: Typeface = ResourcesCompat.getFont(context, R.font.notosans_bold)!!
        spannable.setSpan(
            CustomTypefaceSpan("", typeface4),
            cStart,
            cEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        content.text = spannable

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
