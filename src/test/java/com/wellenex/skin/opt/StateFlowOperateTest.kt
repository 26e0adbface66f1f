/*
 * Robolectric tests for StateFlowOperate, bound to a FragmentActivity whose update callback
 * appends "taskId state msg" to a list. Before each test, a local AdTaskServer is started and
 * task1 to task3 are created on it. The tests store rows in AdStatusDao, then call onStateChanged
 * or run pause and resume, and poll the list, the stored state and the server's status.
 */
package com.wellenex.skin.opt

import AdTaskServer
import ad.await
import ad.initHost
import ad.installApp
import ad.taskInfo
import androidx.fragment.app.FragmentActivity
import com.wellenex.skin.opt.data.dao.AdStatusDao
import com.wellenex.skin.opt.state.DownloadState
import com.wellenex.skin.opt.state.DownloadState.DOWNLOAD_ING
import com.wellenex.skin.opt.state.DownloadState.INSTALL_END
import com.wellenex.skin.opt.state.DownloadState.OPEN_END
import com.wellenex.skin.opt.state.DownloadState.PLAY_VIDEO
import com.wellenex.skin.opt.state.DownloadState.PREPA_DOWNLOAD
import com.wellenex.skin.opt.state.DownloadState.RETENTION_END
import com.wellenex.skin.opt.state.DownloadState.TASK_ERROR_END
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateFlowOperateTest {
    private lateinit var server: AdTaskServer
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java)
    private val flow = StateFlowOperate()
    /**
     * Synchronized because updates may arrive on other threads while the test reads the list;
     * plain strings let whole sequences be compared with equals.
     */
    private val updates: MutableList<String> = Collections.synchronizedList(mutableListOf())

    @Before
    fun setUp() {
        initHost()
        // A limit of 9 keeps the three tasks from blocking anything. Only task1 to task3 exist on
        // this server, so task8 and task9 get 30005.
        server = AdTaskServer(18080, 9, mapOf("ks" to listOf("ks-1"))).apply { start() }
        listOf("com.app.one", "com.app.two", "com.app.three").forEach { server.create("ks", it) }
        flow.bind(controller.setup().get()) { updates += "${it.taskId} ${it.state} ${it.msg}" }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the inserted info so it can be passed straight to onStateChanged.
     */
    private fun stored(id: String, state: DownloadState, pkg: String? = null) = taskInfo(id, state, pkg).also { AdStatusDao.insert(it) }

    private fun storedState(id: String) = AdStatusDao.queryAll().single { it.taskId == id }.state

    @Test
    fun localStateIsSavedThenReported() {
        flow.onStateChanged(stored("task1", PREPA_DOWNLOAD), DOWNLOAD_ING)

        await { updates == listOf("task1 DOWNLOAD_ING null") }
        assertEquals(DOWNLOAD_ING, storedState("task1"))
        await { server.tasks.getValue("task1").status == "2" }
    }

    @Test
    fun backwardMoveIsDroppedUnlessFromPlayVideoOrDownloadErrorOrToOpenEnd() {
        // OPEN_END to DOWNLOAD_ING is dropped and its row stays OPEN_END. The other two moves are
        // let through, so exactly two updates arrive, in no fixed order, which is why a set is
        // compared.
        flow.onStateChanged(stored("task1", OPEN_END), DOWNLOAD_ING)
        flow.onStateChanged(stored("task2", PLAY_VIDEO), PREPA_DOWNLOAD)
        flow.onStateChanged(stored("task3", RETENTION_END), OPEN_END)

        await { updates.size == 2 }
        assertEquals(setOf("task2 PREPA_DOWNLOAD null", "task3 OPEN_END null"), updates.toSet())
        assertEquals(OPEN_END, storedState("task1"))
        assertEquals(PREPA_DOWNLOAD, storedState("task2"))
    }

    @Test
    fun answer30005EndsTheTaskWithTheServersMessage() {
        // task8 is not on the server, so the local update comes first and TASK_ERROR_END with the
        // server's message follows.
        flow.onStateChanged(stored("task8", PREPA_DOWNLOAD), DOWNLOAD_ING)
        await { updates.size == 2 }
        assertEquals(listOf("task8 DOWNLOAD_ING null", "task8 TASK_ERROR_END task task8 is unknown or ended"), updates)

        updates.clear()
        // For a reward state the update waits for the server's answer, so task9 only gets the
        // error update.
        flow.onStateChanged(stored("task9", INSTALL_END), RETENTION_END)
        await { updates.size == 1 }
        assertEquals("task9 TASK_ERROR_END task task9 is unknown or ended", updates[0])
        assertEquals(TASK_ERROR_END, storedState("task9"))
    }

    @Test
    fun rewardStateChangesOnlyWhenServerAnswersZero() {
        val info = stored("task1", INSTALL_END)
        flow.onStateChanged(info, RETENTION_END)

        await { updates == listOf("task1 RETENTION_END null") }
        assertEquals(RETENTION_END, storedState("task1"))
        assertEquals("6", server.tasks.getValue("task1").status)

        updates.clear()
        // With the server down the request fails, and the update and the stored row keep the old
        // INSTALL_END.
        server.stop()
        flow.onStateChanged(stored("task2", INSTALL_END), RETENTION_END)
        await { updates == listOf("task2 INSTALL_END null") }
        assertEquals(INSTALL_END, storedState("task2"))
    }

    @Test
    fun resumeMovesInstalledTaskAndJudgesOpenTime() {
        // Only com.app.one is installed, so task1 moves to INSTALL_END. task2 was opened 20 s ago
        // and ends as OPEN_END, after which both tasks and the offset are cleared.
        installApp("com.app.one")
        flow.currentTask = stored("task1", DOWNLOAD_ING, "com.app.one")
        flow.lastTask = stored("task2", INSTALL_END, "com.app.two")
        flow.downloadOffset = System.currentTimeMillis() - 20_000

        controller.pause().resume()

        await { updates.size == 2 }
        assertEquals(setOf("task1 INSTALL_END null", "task2 OPEN_END null"), updates.toSet())
        assertNull(flow.currentTask)
        assertNull(flow.lastTask)
        assertEquals(0L, flow.downloadOffset)
    }

    @Test
    fun resumeAfterShortOpenReemitsStateElseEndsTask() {
        // Only 5 s passed, so task2 is emitted again with its state and this message. task1's
        // package is not installed, so task1 gives no update.
        val short = "体验不足15秒，请重新打开体验"
        flow.currentTask = stored("task1", DOWNLOAD_ING, "com.app.missing")
        flow.lastTask = stored("task2", RETENTION_END, "com.app.two")
        flow.downloadOffset = System.currentTimeMillis() - 5_000
        controller.pause().resume()
        await { updates == listOf("task2 RETENTION_END $short") }

        updates.clear()
        // After 20 s a DOWNLOAD_ING last task ends as TASK_ERROR_END, and the test expects
        // currentTask, which was left from the first round, to be cleared as well.
        flow.lastTask = stored("task3", DOWNLOAD_ING, "com.app.three")
        flow.downloadOffset = System.currentTimeMillis() - 20_000
        controller.pause().resume()
        await { updates == listOf("task3 TASK_ERROR_END null") }
        assertNull(flow.currentTask)
    }
}
