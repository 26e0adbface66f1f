/*
 * Checks AdStatusInfo against a real Robolectric activity: which APK install opens, how an
 * installed app is found and started, and whether the update methods persist through AdStatusDao.
 * Each test starts from a freshly initialised host and activity.
 */
package ad.status

import ad.await
import ad.initHost
import ad.installApp
import ad.taskInfo
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.wellenex.skin.opt.data.dao.AdStatusDao
import com.wellenex.skin.opt.state.DownloadState
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Needed for the GlobalScope launches that occupy the Default workers below.
 */
@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AdStatusInfoTest {
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        initHost()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * Creates filesDir/apk/name with dummy content, making the parent folder first, so the path
     * exists as a file.
     */
    private fun apk(name: String) = File(activity.filesDir, "apk/$name").apply { parentFile!!.mkdirs(); writeText("apk") }

    @Test
    fun installOpensManualPackageBeforeSdkPackage() {
        val sdk = apk("sdk.apk")
        val manual = apk("manual.apk")
        val info = taskInfo("task1", DownloadState.DOWNLOAD_ING, "com.app.one", sdk.path, manual.path)

        // While the manual file exists, install opens it before the SDK file.
        assertTrue(info.install(activity))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The apk folder is exposed as a content URI through the file provider, not as a file
        // path.
        assertEquals("content://com.dratetia.support.ad.business.TTFileProvider/apk/manual.apk", intent.data.toString())

        manual.delete()
        // With only the SDK file left, the task is still valid and install falls back to that
        // file.
        assertTrue(info.isFileValid())
        assertTrue(info.install(activity))
        assertEquals("content://com.dratetia.support.ad.business.TTFileProvider/apk/sdk.apk", shadowOf(activity).nextStartedActivity.data.toString())

        sdk.delete()
        // With neither file present, the task is no longer valid.
        assertFalse(info.isFileValid())
    }

    @Test
    fun installedAppIsFoundThroughItsLaunchIntentAndStarted() {
        val info = taskInfo("task1", DownloadState.INSTALL_END, "com.app.one")
        // Before installation the package has no launch intent, so both the check and the start
        // fail.
        assertFalse(info.isFileInstall())
        assertFalse(info.startApp(activity))
        // A task without a package name never counts as installed.
        assertFalse(taskInfo("task2", DownloadState.INSTALL_END).isFileInstall())

        // After this, the package resolves through its launcher activity.
        installApp("com.app.one")

        assertTrue(info.isFileInstall())
        assertTrue(info.startApp(activity))
        assertEquals("com.app.one", shadowOf(activity).nextStartedActivity.`package`)
    }

    @Test
    fun updatesAreSavedInTheDatabase() {
        // Inserted directly, so the later updates have a row to change.
        val info = taskInfo("task1", DownloadState.PREPA_DOWNLOAD, sdkPath = "old.apk").also { AdStatusDao.insert(it) }
        val stored = { AdStatusDao.queryAll().single() }

        // with every Default worker busy, the save's coroutine cannot have run yet when the path is read
        val workers = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
        val busy = CountDownLatch(workers)
        val release = CountDownLatch(1)
        // Every worker is parked on the release latch, and busy.await waits until all have
        // started.
        repeat(workers) { GlobalScope.launch { busy.countDown(); release.await() } }
        busy.await()
        info.updateManual("manual.apk")
        // The field changes at once, even though the database write is still queued.
        assertEquals("manual.apk", info.manualPath)
        release.countDown()
        // Once the workers are freed, the queued write runs and the stored row catches up.
        await { stored().manualPath == "manual.apk" }

        var calledOnMain = false
        // The callback must run on the main looper; await idles the looper so it can fire.
        info.updateSDKInfo("com.app.one", "One", "icon.png", "http://apps/one.apk", "sdk.apk") {
            calledOnMain = Looper.myLooper() == Looper.getMainLooper()
        }
        await { calledOnMain }
        // The earlier manual path survives the SDK update, so only the SDK fields are rewritten.
        assertEquals(listOf("com.app.one", "One", "icon.png", "http://apps/one.apk", "sdk.apk", "manual.apk"),
            stored().run { listOf(packageName, appName, iconUrl, downloadUrl, sdkPath, manualPath) })

        info.updateState(DownloadState.DOWNLOAD_ING)
        // Checked without await, so updateState must have written the row before it returns.
        assertEquals(DownloadState.DOWNLOAD_ING, stored().state)
    }
}
