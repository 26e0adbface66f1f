/*
 * Reads a string from the private ad_config preferences; returns null when the key is absent.
 * AppEnv must be initialised first.
 */
package ad.sdk.entry.config

import ad.task.entry.AppEnv
import android.content.Context

/**
 * 配置项，保存在应用的 SharedPreferences 文件 ad_config 中
 */
class ConfigStore {
    companion object {
        fun getValue(key: String): String? =
            AppEnv.context().getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString(key, null)
    }
}
