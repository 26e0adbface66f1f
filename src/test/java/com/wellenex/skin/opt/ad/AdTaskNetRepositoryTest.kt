/*
 * Checks that the first use of AdTaskNetRepository sets rows stored as DOWNLOAD_ING back to
 * PREPA_DOWNLOAD and leaves other states as they are.
 */
package com.wellenex.skin.opt.ad

import ad.await
import ad.initHost
import ad.taskInfo
import com.wellenex.skin.opt.data.dao.AdStatusDao
import com.wellenex.skin.opt.state.DownloadState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdTaskNetRepositoryTest {
    @Test
    fun firstUseResetsInterruptedDownloads() {
        initHost()
        AdStatusDao.insert(taskInfo("task1", DownloadState.DOWNLOAD_ING))
        AdStatusDao.insert(taskInfo("task2", DownloadState.INSTALL_END))

        // Any access starts a Kotlin object's one-time initialization, so the rows must be
        // inserted before this line for the reset to see them.
        AdTaskNetRepository.hashCode()

        await { AdStatusDao.queryAll().first { it.taskId == "task1" }.state == DownloadState.PREPA_DOWNLOAD }
        assertEquals(DownloadState.INSTALL_END, AdStatusDao.queryAll().first { it.taskId == "task2" }.state)
    }
}
