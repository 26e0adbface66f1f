/*
 * Holds the process-wide context and optional device info given to init. context() throws until
 * init has run.
 */
package ad.task.entry

import android.content.Context

/**
 * 宿主应用的环境：应用上下文和设备信息，由宿主在启动时初始化
 */
object AppEnv {
    private lateinit var context: Context
    private var deviceInfo: DeviceInfo? = null

    fun init(context: Context, deviceInfo: DeviceInfo? = null) {
        // Uses the application context so no activity is held, and falls back to the given context
        // when that is null.
        this.context = context.applicationContext ?: context
        this.deviceInfo = deviceInfo
    }

    fun context(): Context = context

    fun getDeviceInfo(): DeviceInfo? = deviceInfo
}

/**
 * 设备信息，smdidProvider 提供数美设备ID
 */
class DeviceInfo(val smdidProvider: (() -> String?)?)
