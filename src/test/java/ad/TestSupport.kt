/*
 * Lets tests act as a host app under Robolectric. It initialises AppEnv and the SDK in the host's
 * order, keeps the main looper turning while a test waits, makes ks ads whose app details all
 * derive from one package name, makes packages look installed, and builds task records with fixed
 * rewards.
 */
package ad

import ad.status.AdStatusInfo
import ad.task.entry.AppEnv
import ad.task.entry.DeviceInfo
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.dratetia.support.ad.ks.data.model.InterstitialAdData
import com.kwad.sdk.api.AdBaseInfo
import com.kwad.sdk.api.AdConversionInfo
import com.kwad.sdk.api.AdInfo
import com.kwad.sdk.api.AdTemplate
import com.kwad.sdk.api.KsInterstitialAd
import com.wellenex.skin.opt.state.DownloadState
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.ad.core.api.AdConfig
import sdk.ad.core.api.AdSdk

/** Initialises the library as a host app does at start. */
fun initHost() {
    val app = RuntimeEnvironment.getApplication()
    // The device info always returns the same fixed smdid string.
    AppEnv.init(app, DeviceInfo { "smdid-test" })
    AdSdk.init(AdConfig(app))
}

/** Runs the main looper until [condition] holds. */
fun await(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // Idles the main looper before each check so posted callbacks run, then polls every 10 ms.
    // check throws IllegalStateException once timeoutMs has passed.
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/**
 * Every detail derives from pkg; for com.a, the name is App com.a and the download URL ends in
 * com.a.apk, which AdsTest checks field by field.
 */
fun ksTemplate(pkg: String) = AdTemplate(
    listOf(AdInfo(AdBaseInfo("App $pkg", pkg, "http://icons/$pkg.png", "2.1", "About $pkg", "Corp $pkg"), AdConversionInfo("http://apps/$pkg.apk")))
)

/**
 * The SDK ad comes first and the id second.
 */
fun ksAd(id: String, pkg: String) = InterstitialAdData(KsInterstitialAd(ksTemplate(pkg)), id)

/** Makes [pkg] an installed app with a launcher activity. */
fun installApp(pkg: String) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val main = ComponentName(pkg, "$pkg.MainActivity")
    pm.addActivityIfNotPresent(main)
    // The launcher filter is what lets the package resolve through a launch intent.
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/**
 * Reward is fixed at 100 and retention reward at 50; icon, download URL and retention time stay
 * null.
 */
fun taskInfo(id: String, state: DownloadState, pkg: String? = null, sdkPath: String? = null, manualPath: String? = null) =
    AdStatusInfo(id, state, pkg, "App", null, null, sdkPath, manualPath, "100", "50", null)
