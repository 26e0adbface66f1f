/*
 * Picks an ad to turn into a download task and moves task states between names and codes. pickAd
 * combines the configured ids of all three networks, suspends until the SDK load callback answers,
 * and keeps the first ad that has a bundle whose source and bundle have not been reported. Config
 * is set from outside and read without locking. Status updates are translated through
 * DownloadState before reaching AdTaskNetRepository.
 */
package com.wellenex.skin.opt.ad

import ad.common.core.report.event.AdReporter
import ad.status.AdSourcePreConfig
import ad.task.entry.AppEnv
import ad.task.entry.status.DataResponse
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.model.PickedAd
import com.wellenex.skin.opt.state.DownloadState
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import sdk.ad.core.api.AdSdk
import sdk.ad.core.api.load.AdLoadListener
import sdk.ad.core.api.load.LoadMode

/**
 * 选择用于下载任务的广告，并上报任务状态
 */
object AdDownloadManager {
    /**
     * Volatile, so a config set on one thread is seen by the coroutine that calls pickAd.
     */
    @Volatile
    private var config: AdSourcePreConfig? = null

    /**
     * 服务端给出的各平台可用广告ID
     */
    fun setConfig(config: AdSourcePreConfig?) {
        this.config = config
    }

    /**
     * 加载可用广告，取第一个有应用包名、且类型和包名都未被上报的广告
     */
    suspend fun pickAd(): PickedAd? {
        // Order is the tt ids, then gt, then ks. A null config or missing lists give an empty
        // array, which is still passed to the SDK.
        val ids = config?.run { listOfNotNull(tt, gt, ks).flatten() }.orEmpty()
        // The no-ad and failure callbacks both resume with an empty list, so in those cases pickAd
        // returns null instead of throwing.
        val ads = suspendCancellableCoroutine { cont ->
            AdSdk.loadAds(ids.toTypedArray(), object : AdLoadListener {
                override fun onNoAd() = cont.resume(emptyList<AdData>())
                override fun onFailure(ids: Array<String>, tag: String?, error: Throwable?) = cont.resume(emptyList<AdData>())
                override fun onSuccess(ads: List<AdData>) = cont.resume(ads)
            }, LoadMode.Default, true)
        }
        return ads.firstNotNullOfOrNull { ad ->
            val data = ad.getAd()
            val bundle = ad.getAppPackageName(data)
            val source = ad.getSourceType().key
            // A blank bundle means the app could not be read. A reported source rules out every ad
            // of that network, while a reported bundle rules out only that app.
            if (bundle.isBlank() || source in AdReporter.sources || bundle in AdReporter.bundles) return@firstNotNullOfOrNull null
            // The save path is filesDir/apk/<bundle>.apk; for example, bundle com.a.b gives
            // files/apk/com.a.b.apk.
            PickedAd(
                ad.getAdId(), source, ad.getAdFormType().name, ad.getCorporationName(data), ad.getAppName(data),
                bundle, ad.getAppIconUrl(data), ad.getAppVersion(data), ad.getAdDescription(data), ad.getAppDownloadUrl(data),
                File(File(AppEnv.context().filesDir, "apk"), "$bundle.apk").path
            )
        }
    }

    /**
     * 状态名转为状态编码，未知状态为 null
     */
    fun toCode(value: String): String? = DownloadState.values().firstOrNull { it.value == value }?.code

    /**
     * 按状态编码上报任务状态
     */
    fun updateTaskState(taskId: String, code: String, callback: ((DataResponse<Any?>?) -> Unit)?) {
        // An unknown code returns without calling the callback. Code 6 is sent as retention_end,
        // while code 9 is dropped.
        val value = DownloadState.values().firstOrNull { it.code == code }?.value ?: return
        AdTaskNetRepository.updateTaskStatus(taskId, value, callback)
    }
}
