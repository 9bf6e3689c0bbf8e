package com.evsato.premo.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/**
 * A map fragment that reports each touch on the map, so a scrolling parent can stop
 * intercepting it while the map is dragged.
 */
class MySupportMapFragment : SupportMapFragment() {
    private var onMapTouch: (() -> Unit)? = null

    fun setOnMapTouchListener(listener: () -> Unit) {
        onMapTouch = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mapView = super.onCreateView(inflater, container, savedInstanceState)
        return TouchableWrapper(inflater.context).apply { mapView?.let { addView(it) } }
    }

    private inner class TouchableWrapper(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            onMapTouch?.invoke()
            return super.dispatchTouchEvent(ev)
        }
    }
}
