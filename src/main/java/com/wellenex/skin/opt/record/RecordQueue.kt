/*
 * Reads every saved task and sends its current state name again, passing no callback.
 */
package com.wellenex.skin.opt.record

import com.wellenex.skin.opt.ad.AdTaskNetRepository
import com.wellenex.skin.opt.data.dao.AdStatusDao

/**
 * 把每个已保存任务的状态上报服务端
 */
object RecordQueue {
    fun flush() {
        AdStatusDao.queryAll().forEach {
            AdTaskNetRepository.updateTaskStatus(it.taskId, it.state.value, null)
        }
    }
}
