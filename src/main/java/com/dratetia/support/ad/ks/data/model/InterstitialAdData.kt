/*
 * Wraps an optional KsInterstitialAd with its id, form type and source type behind AdData,
 * defaulting to the interstitial form and the KS source. Each app-detail getter walks one fixed
 * path through the object passed in. The path goes from field "b" to "adInfoList", then to that
 * list's first entry, then to "adBaseInfo" or "adConversionInfo", and finally to one named field,
 * whose toString() is returned. The getters keep no state, need no call order and read only their
 * data argument, never the wrapped ad.
 */
package com.dratetia.support.ad.ks.data.model

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdFormType
import com.dratetia.support.ad.data.SourceType

import com.kwad.sdk.api.KsInterstitialAd

/**
 * Interstitial ad from the KS SDK. App details are read by reflection from the
 * SDK's internal ad info; any failure along the way yields an empty string.
 */
class InterstitialAdData(
    private val ad: KsInterstitialAd?,
    private val adId: String,
    private val adFormType: AdFormType = AdFormType.INTERSTITIAL,
    private val sourceType: SourceType = SourceType.KS,
) : AdData {
    /**
     * Returns the wrapped ad as stored, so callers must handle null.
     */
    override fun getAd(): KsInterstitialAd? = ad

    override fun getAdId(): String = adId

    override fun getSourceType(): SourceType = sourceType

    override fun getAdFormType(): AdFormType {
        return adFormType
    }

    /**
     * Only the first entry of adInfoList is read. An empty list makes get(0) throw, which the
     * catch turns into "". A value that is not a List makes as? yield null, which stops the chain.
     */
    override fun getAppIconUrl(data: Any?): String {
        try {
            return data?.let {
                ((getFieldValue("b", data)?.
                let { getFieldValue("adInfoList", it) } as? List<*>)?.get(0)
                    ?.let { getFieldValue("adBaseInfo", it) }
                    ?.let { getFieldValue("appIconUrl", it) }?.toString())
            } ?: ""
        } catch (th: Throwable) {
            // Catching Throwable covers Errors as well as Exceptions, so anything thrown along the
            // chain, including by getFieldValue, ends as an empty string.
            return ""
        }
    }

    /**
     * Unlike every other getter here, the download URL is read from adConversionInfo rather than
     * adBaseInfo.
     */
    override fun getAppDownloadUrl(data: Any?): String {
        try {
            return data?.let {
                ((getFieldValue("b", data)?.
                let { getFieldValue("adInfoList", it) } as? List<*>)?.get(0)
                    ?.let { getFieldValue("adConversionInfo", it) }
                    ?.let { getFieldValue("appDownloadUrl", it) }?.toString())
            } ?: ""
        } catch (th: Throwable) {
            return ""
        }
    }

    override fun getCorporationName(data: Any?): String {
        try {
            return data?.let {
                ((getFieldValue("b", data)?.
                let { getFieldValue("adInfoList", it) } as? List<*>)?.get(0)
                    ?.let { getFieldValue("adBaseInfo", it) }
                    ?.let { getFieldValue("corporationName", it) }?.toString())
            } ?: ""
        } catch (th: Throwable) {
            return ""
        }
    }

    override fun getAdDescription(data: Any?): String {
        try {
            return data?.let {
                ((getFieldValue("b", data)?.
                let { getFieldValue("adInfoList", it) } as? List<*>)?.get(0)
                    ?.let { getFieldValue("adBaseInfo", it) }
                    ?.let { getFieldValue("adDescription", it) }?.toString())
            } ?: ""
        } catch (th: Throwable) {
            return ""
        }
    }

    override fun getAppVersion(data: Any?): String {
        try {
            return data?.let {
                ((getFieldValue("b", data)?.
                let { getFieldValue("adInfoList", it) } as? List<*>)?.get(0)
                    ?.let { getFieldValue("adBaseInfo", it) }
                    ?.let { getFieldValue("appVersion", it) }?.toString())
            } ?: ""
        } catch (th: Throwable) {
            return ""
        }
    }

    override fun getAppPackageName(data: Any?): String {
        try {
            return data?.let {
                ((getFieldValue("b", data)?.
                let { getFieldValue("adInfoList", it) } as? List<*>)?.get(0)
                    ?.let { getFieldValue("adBaseInfo", it) }
                    ?.let { getFieldValue("appPackageName", it) }?.toString())
            } ?: ""
        } catch (th: Throwable) {
            return ""
        }
    }

    /**
     * Null data skips the lookup, and the elvis operator returns "". A null value at any step of
     * the chain does the same.
     */
    override fun getAppName(data: Any?): String {
        try {
            return data?.let {
                ((getFieldValue("b", data)?.
                let { getFieldValue("adInfoList", it) } as? List<*>)?.get(0)
                    ?.let { getFieldValue("adBaseInfo", it) }
                    ?.let { getFieldValue("appName", it) }?.toString())
            } ?: ""
        } catch (th: Throwable) {
            return ""
        }
    }
}
