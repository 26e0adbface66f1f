// Stand-in for the ad SDK core's Pangolin full-screen video callback (the real SDK cannot be had here).
package sdk.ad.core.api.provider.pangolin

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

interface PangolinFullScreenListener {
    fun onAdLoaded(ad: TTFullScreenVideoAd)
    fun onError(statusCode: Int, msg: String?)
    fun onShow()
    fun onVideoComplete()
    fun onSkippedVideo()
    fun onAdClick()
    fun onClose()
}
