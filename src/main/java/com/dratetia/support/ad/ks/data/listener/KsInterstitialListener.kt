/*
 * All six callbacks are abstract, so every subclass must handle load, error, render, show, click
 * and close.
 */
package com.dratetia.support.ad.ks.data.listener

/**
 * 快手插屏广告回调
 */
abstract class KsInterstitialListener {
    abstract fun onAdLoaded()
    abstract fun onError(code: Int, msg: String?)
    abstract fun onRenderSuccess()
    abstract fun onShow()
    abstract fun onClick()
    abstract fun onClose()
}
