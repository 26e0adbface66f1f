/*
 * Builds one shared Retrofit instance on first use and hands out service proxies from it.
 */
package ad.common.core.net

import ad.task.entry.AppEnv
import com.dratetia.support.ad.business.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 创建接口服务，服务端地址取字符串资源 ad_server_url
 */
object ApiServiceFactory {
    /**
     * This is lazy, so AppEnv.init must run before the first create call, or reading the context
     * fails.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(AppEnv.context().getString(R.string.ad_server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @JvmStatic
    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
