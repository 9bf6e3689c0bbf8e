package app.profile.spinner

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Shows the given titles in a spinner, one line each, in the closed spinner and in its drop-down.
 */
class SpinnerAdapter(context: Context, items: MutableList<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
