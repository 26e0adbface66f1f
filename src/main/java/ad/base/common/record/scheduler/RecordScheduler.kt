/*
 * Runs a repeating flush of the record queue on a GlobalScope coroutine, and the shared job field
 * keeps at most one loop alive. Each schedule call cancels the old loop first, then starts a new
 * one only if the new settings allow it.
 */
package ad.base.common.record.scheduler

import com.wellenex.skin.opt.record.RecordQueue
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 启用时每隔 timeoutSec 秒刷新一次记录队列；再次调度会替换之前的调度
 */
class RecordScheduler {
    @OptIn(DelicateCoroutinesApi::class)
    companion object {
        private var job: Job? = null

        @Synchronized
        fun schedule(enabled: Boolean, timeoutSec: Long) {
            job?.cancel()
            // When disabled or when timeoutSec is 0 or less, job stays null, so the cancel above
            // ends flushing. With timeoutSec 30, the loop waits 30000 ms before every flush, so
            // the first flush comes one full interval after scheduling.
            job = if (enabled && timeoutSec > 0) GlobalScope.launch {
                while (isActive) {
                    delay(timeoutSec * 1000)
                    RecordQueue.flush()
                }
            } else null
        }
    }
}
