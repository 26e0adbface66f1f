// Stand-in for the ad SDK core's load callback and load mode (the real SDK cannot be had here).
package sdk.ad.core.api.load

import com.dratetia.support.ad.data.AdData

interface AdLoadListener {
    fun onNoAd()
    fun onFailure(ids: Array<String>, tag: String?, error: Throwable?)
    fun onSuccess(ads: List<AdData>)
}

enum class LoadMode {
    Default
}
