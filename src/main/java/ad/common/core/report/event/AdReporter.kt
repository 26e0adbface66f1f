/*
 * Thread-safe sets of reported source keys and bundles, which AdDownloadManager.pickAd checks.
 * Null input is ignored, and adding a duplicate changes nothing.
 */
package ad.common.core.report.event

import java.util.concurrent.ConcurrentHashMap

/**
 * 记录服务端已拒绝的广告类型和已有任务的应用包名，选广告时跳过
 */
object AdReporter {
    val sources: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val bundles: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun reportSource(type: String?) {
        type?.let { sources.add(it) }
    }

    fun reportBundle(bundle: String?) {
        bundle?.let { bundles.add(it) }
    }
}
