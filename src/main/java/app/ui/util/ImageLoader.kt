package app.ui.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads a remote image into an ImageView with Glide: centre-cropped with corners rounded by
 * `cornerRadius` dp, or cropped to a circle when `circle` is true. A null url clears the view.
 */
object ImageLoader {

    fun load(context: Context, url: String?, target: ImageView, cornerRadius: Float, circle: Boolean) {
        val request = Glide.with(context).load(url)
        if (circle) {
            request.transform(CenterCrop(), CircleCrop()).into(target)
        } else {
            val radius = (cornerRadius * context.resources.displayMetrics.density).toInt()
            request.transform(CenterCrop(), RoundedCorners(maxOf(radius, 1))).into(target)
        }
    }
}
