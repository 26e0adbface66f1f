/*
 * Divides DownloadState into local download steps and the single server-confirmed reward step.
 */
package com.wellenex.skin.opt.state

/**
 * 本地下载状态先保存再上报；奖励状态等服务端确认后才改变
 */
enum class StateCategory {
    LOCAL_DOWNLOAD,
    REMOTE_REWARD
}
