// Stand-in for the ad SDK core's entry point (the real SDK cannot be had here): it serves the ads
// registered with it for the requested ids, else onNoAd.
package sdk.ad.core.api

import android.content.Context
import com.dratetia.support.ad.data.AdData
import java.util.concurrent.ConcurrentHashMap
import sdk.ad.core.api.load.AdLoadListener
import sdk.ad.core.api.load.LoadMode

object AdSdk {
    private lateinit var config: AdConfig
    private val ads = ConcurrentHashMap<String, AdData>()

    fun init(config: AdConfig) {
        this.config = config
    }

    fun config(): AdConfig = config

    /** Makes ads available under their ids, as the ad networks would serve them. */
    fun register(vararg ad: AdData) = ad.forEach { ads[it.getAdId()] = it }

    fun loadAds(ids: Array<String>, listener: AdLoadListener, mode: LoadMode, preload: Boolean) {
        val found = ids.mapNotNull { ads[it] }
        if (found.isEmpty()) listener.onNoAd() else listener.onSuccess(found)
    }
}

class AdConfig(private val context: Context) {
    fun appContext(): Context = context.applicationContext ?: context
}
