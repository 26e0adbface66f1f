// Stand-in for the ad SDK core's image loader (the real SDK cannot be had here): fetches the URL off
// the main thread, decodes it and sets the bitmap on the target view on the main thread.
package sdk.ad.core.image

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageConfig(val url: String?, val target: ImageView?) {
    class Builder {
        private var url: String? = null
        private var target: ImageView? = null

        fun url(url: String?) = apply { this.url = url }
        fun into(target: ImageView) = apply { this.target = target }
        fun build() = ImageConfig(url, target)
    }
}

object ImageLoader {
    @OptIn(DelicateCoroutinesApi::class)
    fun load(context: Context, config: ImageConfig) {
        val url = config.url ?: return
        val target = config.target ?: return
        GlobalScope.launch(Dispatchers.IO) {
            val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull() ?: return@launch
            withContext(Dispatchers.Main) { target.setImageBitmap(bitmap) }
        }
    }
}
