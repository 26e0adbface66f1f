/*
 * Every callback has an empty default, so a listener overrides only the events it needs.
 */
package com.dratetia.support.ad.business.listener

/**
 * 广告加载和展示回调
 */
interface AdListener {
    fun onLoaded() {}
    fun onRenderSuccess() {}
    fun onError() {}
    fun onShow() {}
    fun onClick() {}
    fun onClose() {}
}
