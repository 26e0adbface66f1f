/*
 * On each ON_RESUME, settles the owner's pending tasks. A current task whose file is installed is
 * moved to INSTALL_END. The last task is moved to OPEN_END only if more than 15 seconds passed
 * since the download offset and it was in INSTALL_END or RETENTION_END; otherwise it is re-sent
 * with a retry message, and other states end as TASK_ERROR_END. The owner's task fields and offset
 * are then cleared. owner must be assigned before the first resume, as it is used unconditionally.
 */
package com.wellenex.skin.opt;

import ad.status.AdStatusInfo;
import com.wellenex.skin.opt.state.DownloadState;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public final class StateFlowLifecycleObserver implements LifecycleObserver {
    StateFlowOperate owner;

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        AdStatusInfo currentTask = this.owner.getCurrentTask();
        if (currentTask != null) {
            if (currentTask.isFileInstall()) {
                owner.onStateChanged(currentTask, DownloadState.INSTALL_END);
            }
        }
        AdStatusInfo lastTask = this.owner.getLastTask();
        if (lastTask != null) {
            // 体验时间超过15秒才记为打开结束
            if (owner.getDownloadOffset() > 0L && System.currentTimeMillis() - owner.getDownloadOffset() > 15000L) {
                DownloadState state = lastTask.getState();
                switch (state) {
                    case INSTALL_END:
                        owner.onStateChanged(lastTask, DownloadState.OPEN_END);
                        break;
                    case RETENTION_END:
                        owner.onStateChanged(lastTask, DownloadState.OPEN_END);
                        break;
                    default:
                        owner.onStateChanged(lastTask, DownloadState.TASK_ERROR_END);
                        break;
                }
            } else {
                // The message says the experience was under 15 seconds and asks to open it again.
                lastTask.setMsg("体验不足15秒，请重新打开体验");
                DownloadState state = lastTask.getState();
                switch (state) {
                    case INSTALL_END:
                        // The state is re-sent unchanged so listeners see the new message without
                        // the task advancing.
                        owner.onStateChanged(lastTask, lastTask.getState());
                        break;
                    case RETENTION_END:
                        owner.onStateChanged(lastTask, lastTask.getState());
                        break;
                    default:
                        // States other than INSTALL_END and RETENTION_END end as TASK_ERROR_END
                        // whether or not the time limit was met.
                        owner.onStateChanged(lastTask, DownloadState.TASK_ERROR_END);
                        break;
                }
            }
        }
        // The reset runs on every path, so each task is settled by only one resume.
        this.owner.setCurrentTask(null);
        this.owner.setLastTask(null);
        this.owner.setDownloadOffset(0L);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
    }
}
