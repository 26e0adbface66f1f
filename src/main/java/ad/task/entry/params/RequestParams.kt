/*
 * Collects request fields in insertion order and turns them into the string map that FieldMap
 * sends, leaving out null values.
 */
package ad.task.entry.params

import android.content.Context

/**
 * 请求参数：值转为字符串提交，空值不提交
 */
class RequestParams(private val context: Context) {
    private val params = linkedMapOf<String, Any?>()

    /**
     * Putting the same key again replaces its value but keeps its first position.
     */
    fun put(key: String, value: Any?) {
        params[key] = value
    }

    /**
     * 请求时间（秒）
     */
    fun setTime(time: Long) = put("time", time)

    /**
     * 公共参数：包名、版本、当前时间
     */
    fun fillDefaults() {
        put("package", context.packageName)
        put("version", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        // Converts milliseconds to whole seconds, so 12345678 ms becomes 12345.
        setTime(System.currentTimeMillis() / 1000)
    }

    fun toMap(): Map<String, String> =
        params.filterValues { it != null }.mapValues { it.value.toString() }
}
