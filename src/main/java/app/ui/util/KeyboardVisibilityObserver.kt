/*
 * Detects the soft keyboard showing or hiding by watching how the height of the window's visible
 * display frame changes between global layouts, and calls the optional callbacks. The listener is
 * registered on construction and stays until dispose is called.
 */
package app.ui.util

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.view.Window

class KeyboardVisibilityObserver(
    private val window: Window,
    private val onShowKeyboard: ((heightKeyboard: Int) -> Unit)? = null,
    private val onHideKeyboard: (() -> Unit)? = null
) {

    private var previousHeight = 0
    /**
     * The smallest height change, in pixels, that counts as a keyboard event; smaller changes are
     * ignored.
     */
    private val keyboardThreshold = 150

    private val visibleFrame = Rect()
    private val layoutListener = object: ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            window.decorView.getWindowVisibleDisplayFrame(visibleFrame)

            val visibleHeight = visibleFrame.height()

            // The first layout only records a baseline height.
            if (previousHeight != 0) {
                // For example, a drop from 1800 to 1000 exceeds the threshold. The keyboard height
                // is then reported as the part of the decor view below the visible frame.
                if (previousHeight > (visibleHeight + keyboardThreshold)) {
                    // keyboard shown
                    val keyboardHeight = window.decorView.height - visibleFrame.bottom
                    onShowKeyboard?.invoke(keyboardHeight)

                } else if ((previousHeight + keyboardThreshold) < visibleHeight) {
                    // keyboard hidden
                    onHideKeyboard?.invoke()
                }
            }

            previousHeight = visibleHeight
        }
    }

    init {
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun dispose() {
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

}
