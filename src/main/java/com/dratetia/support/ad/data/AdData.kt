/*
 * Common view of an ad from any network: its id, source, form and raw SDK object. The app detail
 * getters return empty strings unless an implementation reads the object passed to them.
 * AdGroupData presents several ads as one and takes its source and form from its first member.
 */
package com.dratetia.support.ad.data

/**
 * 广告数据。应用信息由各平台从 SDK 广告对象中读取，读不到时为空串
 */
interface AdData {
    fun getAd(): Any?
    fun getAdId(): String
    fun getSourceType(): SourceType
    fun getAdFormType(): AdFormType

    /**
     * Each getter takes the raw ad as an argument, so callers can pass something other than
     * getAd().
     */
    fun getAppName(data: Any?): String = ""
    fun getAppPackageName(data: Any?): String = ""
    fun getAppIconUrl(data: Any?): String = ""
    fun getAppVersion(data: Any?): String = ""
    fun getAdDescription(data: Any?): String = ""
    fun getCorporationName(data: Any?): String = ""
    fun getAppDownloadUrl(data: Any?): String = ""

    /**
     * 反射读取对象的字段，字段不存在时抛出 NoSuchFieldException
     */
    fun getFieldValue(name: String, obj: Any): Any? =
        obj.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(obj)
}

enum class AdFormType {
    INTERSTITIAL,
    REWARD,
    FEED
}

/**
 * 广告平台，key 为服务端配置中的平台名
 */
enum class SourceType(val key: String) {
    /**
     * Each key matches a config field name (tt, gt or ks) read in AdDownloadManager.pickAd.
     */
    PANGOLIN("tt"),
    GDT("gt"),
    KS("ks")
}

/**
 * 一组广告，按顺序逐个尝试
 */
class AdGroupData(private val adId: String, private val ads: List<AdData>) : AdData {
    fun adList(): List<AdData>? = ads
    /**
     * The raw ad of a group is the member list itself.
     */
    override fun getAd(): Any? = ads
    override fun getAdId(): String = adId
    /**
     * first() throws NoSuchElementException when the group is empty.
     */
    override fun getSourceType(): SourceType = ads.first().getSourceType()
    override fun getAdFormType(): AdFormType = ads.first().getAdFormType()
}
