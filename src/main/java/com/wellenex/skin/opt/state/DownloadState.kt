/*
 * Eight task states, each with a name sent to the server, a numeric string code used for storage
 * and a category. The codes run from 0 to 7 in declaration order.
 */
package com.wellenex.skin.opt.state

/**
 * 下载任务状态：value 上报给服务端的名称，code 保存和比较用的编码
 */
enum class DownloadState(val value: String, val code: String, val category: StateCategory) {
    PREPA_DOWNLOAD("prepa_download", "0", StateCategory.LOCAL_DOWNLOAD),
    PLAY_VIDEO("play_video", "1", StateCategory.LOCAL_DOWNLOAD),
    DOWNLOAD_ING("download_ing", "2", StateCategory.LOCAL_DOWNLOAD),
    DOWNLOAD_ERROR("download_error", "3", StateCategory.LOCAL_DOWNLOAD),
    INSTALL_END("install_end", "4", StateCategory.LOCAL_DOWNLOAD),
    OPEN_END("open_end", "5", StateCategory.LOCAL_DOWNLOAD),
    /**
     * The only REMOTE_REWARD state; all the others are LOCAL_DOWNLOAD.
     */
    RETENTION_END("retention_end", "6", StateCategory.REMOTE_REWARD),
    TASK_ERROR_END("task_error_end", "7", StateCategory.LOCAL_DOWNLOAD)
}
