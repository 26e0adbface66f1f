/*
 * Loads one interstitial ad from a comma-separated list of ad ids and later shows it on the given
 * activity. The SDK result is sent by ad type to a Pangolin, GDT or Ks loader. Each loader
 * forwards its events to the shared adListener and, once its ad is ready, stores it in
 * interstitialAd, which show() later reads. A group result is tried entry by entry, moving on
 * after each failure, while a single ad gets one attempt. show() does nothing until a load has
 * stored an ad.
 */
package com.dratetia.support.ad.business.interstitial

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.dratetia.support.ad.business.listener.AdListener
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.data.GdtInterstitialWrapper
import com.dratetia.support.ad.ks.data.KsInterstitialWrapper
import com.dratetia.support.ad.ks.data.listener.KsInterstitialListener
import com.dratetia.support.ad.ks.data.model.InterstitialAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinFullScreenLoader
import sdk.ad.core.api.AdSdk
import sdk.ad.core.api.gdt.interstitial.GdtInterstitialListener
import sdk.ad.core.api.load.AdLoadListener
import sdk.ad.core.api.load.LoadMode
import sdk.ad.core.api.provider.pangolin.PangolinFullScreenListener
import sdk.ad.core.util.ui.ActivityUtils

class InterstitialAdManager constructor(val activity: Activity) {

    /**
     * Holds whichever platform object last became ready, and its type decides how show() displays
     * it; it stays null until a load succeeds.
     */
    private var interstitialAd: Any? = null
    /**
     * Replaced on every loadAds call, while callbacks read this field only when they fire, so
     * callbacks from an earlier load report to the newest listener.
     */
    private var adListener: AdListener? = null

    fun loadAds(adIds: String?, adListener: AdListener) {
        this.adListener = adListener
        if (adIds.isNullOrEmpty()) {
            adListener.onError()
            Log.e("", "adId is Empty")
            return
        }
        // An input such as "a,b" gives two ids; empty pieces from extra commas are kept as they
        // are.
        val adIdArray = adIds.split(",").toTypedArray()
        if (adIdArray.isEmpty()) {
            adListener.onError()
            Log.e("", "adId is Empty")
            return
        }
        AdSdk.loadAds(
            adIdArray,
            object : AdLoadListener {

                override fun onNoAd() {
                    this@InterstitialAdManager.adListener?.onError()
                }

                override fun onFailure(ids: Array<String>, tag: String?, error: Throwable?) {
                    this@InterstitialAdManager.adListener?.onError()
                }

                override fun onSuccess(ads: List<AdData>) {
                    // Results that arrive after the activity is finishing are dropped without
                    // calling any listener method.
                    if (ActivityUtils.isFinishing(activity)) return
                    // Only the first returned entry is used; any further entries are ignored.
                    val firstAd = ads[0]
                    // A group is handed to loadAdFrom, which walks its entries in order, and the
                    // return skips the single-ad branch below.
                    if (firstAd is AdGroupData && firstAd.adList() != null) {
                        val adList = firstAd.adList()
                        if (adList != null) loadAdFrom(adList, 0)
                        return
                    }
                    when (firstAd) {
                        is PangolinAdData -> {
                            loadPangolinAd(firstAd) {
                                this@InterstitialAdManager.adListener?.onError()
                            }
                        }
                        is GDTAdData -> {
                            loadGdtAd(firstAd) {
                                this@InterstitialAdManager.adListener?.onError()
                            }
                        }
                        is InterstitialAdData -> {
                            loadKsAd(firstAd) {
                                this@InterstitialAdManager.adListener?.onError()
                            }
                        }
                        else -> {
                            this@InterstitialAdManager.adListener?.onError()
                        }
                    }
                }
            },
            LoadMode.Default,
            true
        )
    }

    /**
     * Displays the stored ad on the activity; if nothing has been stored yet, or the object is of
     * another type, nothing happens.
     */
    fun show() {
        when (val ad = interstitialAd) {
            is TTFullScreenVideoAd -> {
                ad.showFullScreenVideoAd(activity)
            }

            is GdtInterstitialWrapper -> {
                ad.show()
            }

            is KsInterstitialWrapper -> {
                ad.show()
            }

        }
    }

    /**
     * 上一个广告加载失败后会调用本方法，顺序加载广告
     */
    private fun loadAdFrom(
        ads: List<AdData>,
        index: Int = 0,
    ) {
        // For three entries where the first two fail, index goes 0, 1, 2 and stops at the first
        // success. If the third also fails, index 3 reaches the size and onError is called once.
        // An empty list reports onError at once.
        if (index >= ads.size) {
            adListener?.onError()
        } else {
            val currentAd = ads[index]
            // 本次广告如果加载失败，使用下一个广告继续加载
            loadAdByType(currentAd) { loadAdFrom(ads, index + 1) }
        }
    }

    private fun loadPangolinAd(data: PangolinAdData, onError: () -> Unit) {
        PangolinFullScreenLoader.load(activity, data, object : PangolinFullScreenListener {
            override fun onAdLoaded(ad: TTFullScreenVideoAd) {
                // Pangolin ads are stored as soon as they load, and loaded and render-success are
                // reported together. The GDT and Ks paths instead wait for a render callback.
                interstitialAd = ad
                adListener?.onLoaded()
                adListener?.onRenderSuccess()
            }

            override fun onError(statusCode: Int, msg: String?) {
                onError.invoke()
            }

            override fun onShow() {
                adListener?.onShow()
            }

            override fun onVideoComplete() {
            }

            override fun onSkippedVideo() {
            }

            override fun onAdClick() {
                adListener?.onClick()
            }

            override fun onClose() {
                adListener?.onClose()
            }
        })
    }

    /**
     * Used by the fallback chain: onError runs when the ad type is not handled or its loader
     * reports an error, which lets loadAdFrom move to the next entry.
     */
    private fun loadAdByType(ad: AdData, onError: () -> Unit) {
        when (ad) {
            is PangolinAdData -> {
                loadPangolinAd(ad) { onError() }
            }

            is GDTAdData -> {
                loadGdtAd(ad) { onError() }
            }

            is InterstitialAdData -> {
                loadKsAd(ad) { onError() }
            }

            else -> {
                onError()
            }
        }
    }

    private fun loadGdtAd(data: GDTAdData, onFailure: () -> Unit) {
        // A new wrapper is created for each attempt and is stored only in onRenderSuccess, so an
        // attempt that never renders leaves interstitialAd unchanged.
        val interstitialWrapper = GdtInterstitialWrapper(activity)
        interstitialWrapper.load(data, object : GdtInterstitialListener {
            override fun onAdLoaded() {
                // Loading alone does not make the ad showable; show() only sees it after
                // onRenderSuccess.
                adListener?.onLoaded()
            }

            override fun onError(code: Int, msg: String?) {
                onFailure()
            }

            override fun onRenderSuccess() {
                interstitialAd = interstitialWrapper
                adListener?.onRenderSuccess()
            }

            override fun onShow() {
                adListener?.onShow()
            }

            override fun onClick() {
                adListener?.onClick()
            }

            override fun onClose() {
                adListener?.onClose()
            }

        })
    }

    private fun loadKsAd(data: InterstitialAdData, onError: () -> Unit) {
        // Works like the GDT path: the wrapper becomes the stored ad only in onRenderSuccess.
        val interstitialWrapper = KsInterstitialWrapper(activity)
        interstitialWrapper.load(data, object : KsInterstitialListener() {
            override fun onAdLoaded() {
                adListener?.onLoaded()
            }

            override fun onError(code: Int, msg: String?) {
                onError.invoke()
            }

            override fun onRenderSuccess() {
                interstitialAd = interstitialWrapper
                adListener?.onRenderSuccess()
            }

            override fun onShow() {
                adListener?.onShow()
            }

            override fun onClick() {
                adListener?.onClick()
            }

            override fun onClose() {
                adListener?.onClose()
            }
        })
    }
}
