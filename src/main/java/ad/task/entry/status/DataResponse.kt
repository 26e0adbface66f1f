package ad.task.entry.status

import ad.status.AdSourcePreConfig

/**
 * 服务端应答：code 为 0 表示成功
 */
data class DataResponse<T>(val code: Int, val msg: String?, val data: T)

/**
 * 创建的任务
 */
data class TaskData(val taskId: String?, val status: String?, val reward: String?, val nextReward: String?)

/**
 * 是否可以创建任务，以及可用的广告
 */
data class CanCreateData(val canCreate: Int, val availableType: AdSourcePreConfig?)

/**
 * 创建任务的结果
 */
data class AdTaskResult(
    var id: String,
    var state: String,
    var reward: String,
    val nextReward: String,
    val appName: String,
    val packageName: String,
    val iconUrl: String,
    val downloadUrl: String,
)
