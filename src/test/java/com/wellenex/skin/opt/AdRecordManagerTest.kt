/*
 * Robolectric tests that drive the shared AdRecordManager.INSTANCE against an AdTaskServer on
 * local port 18080 and check both the callback answers and what the server and AdStatusDao end up
 * holding. Each test starts its own server with an open-task limit and the ad ids per platform,
 * registers ads with AdSdk where it needs them, and then calls the manager. The fetch and call
 * helpers turn the manager's callbacks into return values by polling with await. State carried
 * between tests lives in the singleton, in AdReporter, in the "ad_config" preferences and in
 * AdStatusDao, so setUp and tearDown reset what they can.
 */
package com.wellenex.skin.opt

import AdTaskServer
import ad.await
import ad.base.common.record.scheduler.RecordScheduler
import ad.common.core.report.event.AdReporter
import ad.initHost
import ad.ksAd
import ad.status.AdStatusInfo
import ad.task.entry.status.AdTaskResult
import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.wellenex.skin.opt.data.dao.AdStatusDao
import com.wellenex.skin.opt.state.DownloadState
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.ad.core.api.AdSdk

@RunWith(RobolectricTestRunner::class)
class AdRecordManagerTest {
    /**
     * One instance serves every test, so anything it keeps survives from one test to the next.
     */
    private val manager = AdRecordManager.INSTANCE
    /**
     * Kept so that tearDown can stop the server a test started; it is null when nothing is left
     * running.
     */
    private var server: AdTaskServer? = null

    @Before
    fun setUp() {
        initHost()
        // what an earlier test's refusals reported would make pickAd skip this test's ads
        AdReporter.sources.clear()
        AdReporter.bundles.clear()
    }

    @After
    fun tearDown() {
        RecordScheduler.schedule(false, 0)
        server?.stop()
    }

    /**
     * Assigned to the field before start, so tearDown stops it even if the test fails later. With
     * openLimit 0 the server reports canCreate 0, because 0 open tasks < 0 is false.
     */
    private fun startServer(openLimit: Int = 3, adIds: Map<String, List<String>>) =
        AdTaskServer(18080, openLimit, adIds).also { server = it; it.start() }

    /**
     * A done flag is used rather than result != null, because null is a valid answer here (a
     * refusal), and polling on the result alone would then never end.
     */
    private fun fetch(): AdTaskResult? {
        var done = false
        var result: AdTaskResult? = null
        manager.fetchRecords { result = it; done = true }
        await { done }
        return result
    }

    /**
     * Waits until the callback's value is non-null, so it suits only callbacks that always deliver
     * a value, such as the Pair and Boolean answers used below.
     */
    private fun <T> call(start: ((T) -> Unit) -> Unit): T {
        var answer: T? = null
        start { answer = it }
        await { answer != null }
        return answer!!
    }

    /**
     * commit writes at once, so the manager reads the new values. Passing null to putString
     * removes the key, which lets a test check the default.
     */
    private fun setConfig(enable: String?, timeoutSec: String?) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit()
            .putString("ad_record_enable", enable).putString("ad_record_time_out_sec", timeoutSec).commit()
    }

    /**
     * Only the id and the state are set; the other nine fields are null.
     */
    private fun storeTask(id: String, state: DownloadState) =
        AdStatusDao.insert(AdStatusInfo(id, state, null, null, null, null, null, null, null, null, null))

    @Test
    fun fetchRecordsCreatesTaskAndStoresItsRow() {
        val server = startServer(adIds = mapOf("ks" to listOf("ks-a")))
        AdSdk.register(ksAd("ks-a", "com.game.a"))

        // The server answers with taskId task1, status "0", reward "100" and nextReward "50" (100
        // / 2). The test expects the stored row's retentionReward to be that 50.
        val result = fetch()!!

        assertEquals("task1", result.id)
        assertEquals("0", result.state)
        assertEquals("100", result.reward)
        assertEquals("com.game.a", server.tasks.getValue("task1").bundle)
        // The row appears after the callback has run, so the test polls for it before reading it.
        await { AdStatusDao.queryAll().isNotEmpty() }
        val row = AdStatusDao.queryAll().single()
        assertEquals(DownloadState.PREPA_DOWNLOAD, row.state)
        assertEquals("com.game.a", row.packageName)
        assertEquals("50", row.retentionReward)
    }

    @Test
    fun fetchRecordsSkipsBundleThatHasTask() {
        val server = startServer(adIds = mapOf("ks" to listOf("ks-b", "ks-c")))
        AdSdk.register(ksAd("ks-b", "com.game.b"), ksAd("ks-c", "com.game.c"))
        // A task for com.game.b already exists, so the server refuses b with 30006 and the first
        // fetch gives null. The test expects the next fetch to move on to c, which becomes task2
        // (tasks.size() + 1).
        server.create("ks", "com.game.b")

        assertNull(fetch())
        assertEquals("task2", fetch()!!.id)
        assertEquals("com.game.c", server.tasks.getValue("task2").bundle)
    }

    @Test
    fun fetchRecordsAnswersNullOnRefusalUnavailableTypeEmptyAnswerOrFailure() {
        AdSdk.register(ksAd("ks-d", "com.game.d"))
        startServer(openLimit = 0, adIds = mapOf("ks" to listOf("ks-d"))).apply {
            assertNull(fetch())
            assertEquals(0, tasks.size)
            stop()
        }
        // a KS ad offered under another platform: the server has no KS ids (30004)
        startServer(adIds = mapOf("tt" to listOf("ks-d"))).apply {
            assertNull(fetch())
            assertEquals(0, tasks.size)
            stop()
        }
        // the server allows the query (code 0) but sends no data
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0).apply {
            createContext("/task/") { exchange ->
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write("{\"code\":0,\"msg\":\"ok\",\"data\":null}".toByteArray()) }
            }
            start()
            assertNull(fetch())
            stop(0)
        }
        // Clearing the field keeps tearDown from stopping a server that is already down. The last
        // fetch then finds nothing listening on the port.
        server = null
        assertNull(fetch())
    }

    @Test
    fun reportOpenEndAndTaskErrorAnswerTheServersVerdict() {
        val server = startServer(adIds = mapOf("ks" to listOf("ks-e")))
        server.create("ks", "com.game.e")
        server.create("ks", "com.game.f")

        // Status 5 ends the task, so the second report for task1 gets 30005, and the server's
        // message reaches the callback unchanged.
        assertEquals(true to "status 5 saved", call<Pair<Boolean, String?>> { done -> manager.reportOpenEnd("task1") { ok, msg -> done(ok to msg) } })
        assertEquals("5", server.tasks.getValue("task1").status)
        assertEquals(false to "task task1 is unknown or ended", call<Pair<Boolean, String?>> { done -> manager.reportOpenEnd("task1") { ok, msg -> done(ok to msg) } })

        // An error report leaves status "7" on the server, and task9 was never created, so its
        // report answers false.
        assertEquals(true, call<Boolean> { done -> manager.reportTaskError("task2") { done(it) } })
        assertEquals("7", server.tasks.getValue("task2").status)
        assertEquals(false, call<Boolean> { done -> manager.reportTaskError("task9") { done(it) } })
    }

    @Test
    fun recordEventIsSavedForKnownTaskOnly() {
        val server = startServer(adIds = mapOf("ks" to listOf("ks-g")))
        server.create("ks", "com.game.g")

        // The event is stored for task1; task7 is unknown, so the server answers 30005 and the
        // callback gets false.
        assertEquals(true to "event saved", call<Pair<Boolean, String?>> { done -> manager.recordEvent("task1") { ok, msg -> done(ok to msg) } })
        assertEquals(1, server.tasks.getValue("task1").events.size)
        assertEquals(false, call<Pair<Boolean, String?>> { done -> manager.recordEvent("task7") { ok, msg -> done(ok to msg) } }.first)
    }

    @Test
    fun flushRecordsSendsEachStoredState() {
        val server = startServer(adIds = mapOf("ks" to listOf("ks-h")))
        server.create("ks", "com.game.h")
        server.create("ks", "com.game.i")
        storeTask("task1", DownloadState.INSTALL_END)
        storeTask("task2", DownloadState.DOWNLOAD_ING)

        // The test expects INSTALL_END to reach the server as "4" and DOWNLOAD_ING as "2".
        manager.flushRecords()

        await { server.tasks.getValue("task1").status == "4" && server.tasks.getValue("task2").status == "2" }
    }

    @Test
    fun timeoutSecondsComesFromConfigWithOneDayDefault() {
        // Null, blank, decimal and non-numeric values all fall back to 86400 seconds, which is 24
        // × 3600 (one day); only "30" is taken as it stands.
        for ((value, expected) in listOf(null to 86400L, " " to 86400L, "1.5" to 86400L, "abc" to 86400L, "30" to 30L)) {
            setConfig(null, value)
            assertEquals(expected, manager.timeoutSeconds)
        }
    }

    @Test
    fun setupRecordingFlushesOnScheduleOnlyWhileEnabled() {
        val server = startServer(adIds = mapOf("ks" to listOf("ks-j")))
        server.create("ks", "com.game.j")
        storeTask("task1", DownloadState.DOWNLOAD_ING)
        val status = { server.tasks.getValue("task1").status }

        // Unset, "1" and blank all count as enabled. Each round stores a new code and waits up to
        // 3 s for a flush, with the timeout set to 1 s.
        for ((enable, code) in listOf(null to "1", "1" to "3", " " to "4")) {
            setConfig(enable, "1")
            AdStatusDao.updateState("task1", code)
            manager.setupRecording()
            await(3000) { status() == code }
        }

        // With "0" nothing is flushed. After 1.5 s, longer than the 1 s timeout, the server still
        // holds the "4" from the last enabled round.
        setConfig("0", "1")
        manager.setupRecording()
        AdStatusDao.updateState("task1", "2")
        Thread.sleep(1500)
        assertEquals("4", status())
    }
}
