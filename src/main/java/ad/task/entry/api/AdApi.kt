/*
 * Retrofit declarations for four form-encoded POST endpoints under task/. Each sends the package
 * name and the time as headers and the rest of the fields as the form body. Every response is
 * wrapped in DataResponse: createTask and canCreate carry typed data, while the status and event
 * calls leave it untyped.
 */
package ad.task.entry.api

import ad.task.entry.status.CanCreateData
import ad.task.entry.status.DataResponse
import ad.task.entry.status.TaskData
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 广告任务接口，包名和请求时间放在请求头
 */
interface AdApi {
    /**
     * Each method returns an unexecuted Call, and the caller decides whether to execute or enqueue
     * it.
     */
    @FormUrlEncoded
    @POST("task/create")
    fun createTask(@Header("package") appPackageName: String, @FieldMap params: Map<String, String>, @Header("time") time: Long): Call<DataResponse<TaskData?>>

    @FormUrlEncoded
    @POST("task/canCreate")
    fun canCreate(@Header("package") appPackageName: String, @FieldMap params: Map<String, String>, @Header("time") time: Long): Call<DataResponse<CanCreateData?>>

    @FormUrlEncoded
    @POST("task/status")
    fun updateStatus(@Header("package") appPackageName: String, @FieldMap params: Map<String, String>, @Header("time") time: Long): Call<DataResponse<Any?>>

    @FormUrlEncoded
    @POST("task/event")
    fun reportEvent(@Header("package") appPackageName: String, @FieldMap params: Map<String, String>, @Header("time") time: Long): Call<DataResponse<Any?>>
}
