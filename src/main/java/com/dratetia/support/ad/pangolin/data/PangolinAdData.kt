/*
 * PangolinAdData holds either a preloaded full-screen video ad or the image fields of a feed item;
 * everything except the id is optional. PangolinFullScreenLoader wires the video ad's interaction
 * callbacks to the listener and reports the ad as loaded right away. With no ad, it reports error
 * -1 instead.
 */
package com.dratetia.support.ad.pangolin.data

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdFormType
import com.dratetia.support.ad.data.SourceType
import sdk.ad.core.api.provider.pangolin.PangolinFullScreenListener

/**
 * 穿山甲广告：全屏视频广告，或信息流图片
 */
class PangolinAdData(
    private val adId: String,
    private val ad: TTFullScreenVideoAd? = null,
    private val imageUrl: String? = null,
    private val imageWidth: Int? = null,
    private val imageHeight: Int? = null,
    private val name: String? = null,
    private val adFormType: AdFormType = AdFormType.INTERSTITIAL,
) : AdData {
    /**
     * Narrows the interface's Any? to the video ad type.
     */
    override fun getAd(): TTFullScreenVideoAd? = ad
    override fun getAdId(): String = adId
    override fun getSourceType(): SourceType = SourceType.PANGOLIN
    override fun getAdFormType(): AdFormType = adFormType
    fun imageUrl(): String? = imageUrl
    fun imageWidth(): Int? = imageWidth
    fun imageHeight(): Int? = imageHeight
    fun getName(): String? = name
}

/**
 * 加载穿山甲全屏视频广告，并把展示、点击、关闭转给监听
 */
object PangolinFullScreenLoader {
    fun load(activity: Activity, data: PangolinAdData, listener: PangolinFullScreenListener) {
        val ad = data.getAd() ?: return listener.onError(-1, "no ad for ${data.getAdId()}")
        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() = listener.onShow()
            // A click on the video bar is what the listener receives as an ad click.
            override fun onAdVideoBarClick() = listener.onAdClick()
            override fun onAdClose() = listener.onClose()
            // Completion and skipping are forwarded separately, so the listener can tell a
            // finished video from a skipped one.
            override fun onVideoComplete() = listener.onVideoComplete()
            override fun onSkippedVideo() = listener.onSkippedVideo()
        })
        // Called synchronously after the wiring, with the ad itself, so the listener can show it
        // straight away.
        listener.onAdLoaded(ad)
    }
}
