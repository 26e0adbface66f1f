/*
 * Creates ad download tasks on a remote server through Retrofit, reports their status back, and
 * keeps a local record of each task through AdStatusDao. createDlTask first asks the server
 * whether a task may be created, then picks an ad in a coroutine, fills the request on the main
 * dispatcher and posts the create call. CreateTaskCallback reads the reply, stores a new record in
 * the prepare-download state and hands the filled AdTaskResult back. In this flow, server refusals
 * and network failures answer the caller with null.
 */
package com.wellenex.skin.opt.ad

import ad.common.core.location.CityUtil
import ad.common.core.net.ApiServiceFactory
import ad.common.core.report.event.AdReporter
import ad.task.entry.AppEnv
import ad.task.entry.api.AdApi
import ad.task.entry.params.RequestParams
import ad.status.AdStatusInfo
import ad.task.entry.status.AdTaskResult
import ad.task.entry.status.CanCreateData
import ad.task.entry.status.DataResponse
import ad.task.entry.status.TaskData
import com.dratetia.support.ad.model.PickedAd
import com.wellenex.skin.opt.data.dao.AdStatusDao
import com.wellenex.skin.opt.state.DownloadState
import com.wellenex.skin.videocache.VideoCacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object AdTaskNetRepository {
    /**
     * Runs once, when the object is first used: records still marked as downloading are put back
     * to prepare-download. The work is launched, so it may still be running when the first public
     * call starts; a null from queryAll skips it.
     */
    init {
        // 将所有“正在下载”的推广标记为“预备下载”
        GlobalScope.launch {
            AdStatusDao.queryAll()?.forEach {
                if (it.state == DownloadState.DOWNLOAD_ING) {
                    it.state = DownloadState.PREPA_DOWNLOAD
                    AdStatusDao.update(it)
                }
            }
        }
    }

    /**
     * 请求创建任务
     */
    private fun requestAdTask(ad: PickedAd, requestParam: RequestParams, result: (AdTaskResult?) -> Unit) {
        // The same seconds value goes both into the params and into the call's third argument. An
        // exception while building or enqueuing answers null, and later errors arrive through
        // CreateTaskCallback.
        try {
            // This object stays empty unless CreateTaskCallback receives code 0 with data and
            // fills reward, state and id.
            val returnTask = AdTaskResult("", "", "", "", "", "", "", "")
            val time = System.currentTimeMillis() / 1000
            val adService = ApiServiceFactory.create(AdApi::class.java)

            val appPackageName = AppEnv.context().packageName
            // city, smdid and timestamp are added to the caller's request object itself, on top of
            // the ad fields that createDlTask already put there.
            requestParam.put("city", CityUtil.city(AppEnv.context()))
            requestParam.put("smdid", AppEnv.getDeviceInfo()?.smdidProvider?.invoke())
            requestParam.put("timestamp", time)

            adService.createTask(appPackageName, requestParam.toMap(), time).enqueue(
                CreateTaskCallback(result, returnTask, ad)
            )
        } catch (e: Exception) {
            result(null)
        }
    }

    /**
     * 查询是否可以创建任务
     */
    private fun queryCanCreateTask(callback: (Int) -> Unit) {
        // The callback gets 0 for a refusal, for any failure and for an exception here. Any other
        // value is the server's canCreate field, which createDlTask treats as permission.
        try {
            val time = System.currentTimeMillis() / 1000
            val adService = ApiServiceFactory.create(AdApi::class.java)
            val appPkgName = AppEnv.context().packageName
            val param = RequestParams(AppEnv.context())
            param.setTime(time)
            param.put("city", CityUtil.city(AppEnv.context()))
            param.put("timestamp", time)
            adService.canCreate(appPkgName, param.toMap(), time).enqueue(CanCreateCallback(callback))
        } catch (e: Exception) {
            callback(0)
        }
    }

    /**
     * 创建下载任务
     */
    fun createDlTask(result: (AdTaskResult?) -> Unit) {
        // Only 0 stops the flow, so every nonzero value goes on to pick an ad.
        queryCanCreateTask {
            if (it == 0) {
                result(null)
                return@queryCanCreateTask
            }

            val request = RequestParams(
                AppEnv.context()
            )
            request.fillDefaults()
            // pickAd runs off the main thread. Filling and sending the request then moves to
            // Dispatchers.Main.
            GlobalScope.launch {
                // pickAd runs in a coroutine, and the request is filled after it returns. A result
                // that is not a PickedAd ends with null.
                val ad = AdDownloadManager.pickAd()
                launch(Dispatchers.Main) {
                    if (ad is PickedAd) {
                        // The ad key is looked up by adId in the cache map. If no entry exists,
                        // null is put for "ad".
                        request.put("ad", VideoCacheStore.adKeyMap()[ad.adId])
                        request.put("adType", ad.adSourceType)
                        request.put("adCompany", ad.adCompany)
                        request.put("adAppName", ad.adName)
                        request.put("adBundle", ad.adBundle)
                        request.put("adIcon", ad.adIcon)
                        request.put("adVersion", ad.adVersion)
                        request.put("adDesc", ad.adDesc)
                        request.put("adDownloadUrl", ad.adDownloadUrl)
                        request.put("taskType", "2")
                        request.put("adSubType", ad.adFormType)

                        requestAdTask(ad, request, result)
                    } else {
                        result(null)
                    }
                }
            }
        }
    }

    /**
     * 将广告状态上报服务端
     * @param taskId 任务ID
     * @param status 状态
     */
    fun updateTaskStatus(taskId: String, status: String, callback: ((DataResponse<Any?>?) -> Unit)?) {
        // If the status has no code, the method returns without invoking the callback, so a caller
        // waiting on it gets no answer in that case.
        AdDownloadManager.toCode(status) ?: return
        // The timestamp is in seconds, matching the other requests.
        val time = System.currentTimeMillis()/1000
        val adService = ApiServiceFactory.create(AdApi::class.java)
        val appPackageName = AppEnv.context().packageName

        RequestParams(AppEnv.context()).apply {
            setTime(time)
            put("id", taskId)
            put("status", AdDownloadManager.toCode(status))
            put("timestamp", time)
        }.also { requestParams ->
            adService.updateStatus(appPackageName, requestParams.toMap(), time).enqueue(ResultCallback(callback))
        }
    }

    /**
     * 广告服务端请求回调
     */
    class ResultCallback(private val callback: ((DataResponse<Any?>?) -> Unit)?) : Callback<DataResponse<Any?>> {

        override fun onResponse(call: Call<DataResponse<Any?>>, response: Response<DataResponse<Any?>>) {
            // Retrofit gives a null body for non-2xx responses, so the callback sees null both for
            // HTTP errors and for network failures.
            callback?.invoke(response.body())
        }

        override fun onFailure(call: Call<DataResponse<Any?>>, t: Throwable) {
            callback?.invoke(null)
        }
    }
    /**
     * 获取服务端是否可以创建任务回调
     */
    class CanCreateCallback(private val callback: (Int) -> Unit) : Callback<DataResponse<CanCreateData?>> {
        override fun onResponse(call: Call<DataResponse<CanCreateData?>>, response: Response<DataResponse<CanCreateData?>>) {
            // Only a code of 0 with data lets the flow go on. setConfig runs before the callback,
            // so the available type is stored before createDlTask picks an ad.
            val resp = response.body()
            // A body with code 0 but no data is answered with 0, the same as a refusal.
            if (resp != null && resp.code == 0) {
                response.body()?.data?.let {
                    AdDownloadManager.setConfig(it.availableType)
                    callback(it.canCreate)
                } ?: callback(0)
            } else {
                callback(0)
            }
        }

        override fun onFailure(call: Call<DataResponse<CanCreateData?>>, t: Throwable) {
            callback(0)
        }
    }

    /**
     * 创建任务回调
     */
    class CreateTaskCallback(private val callback: (AdTaskResult?) -> Unit, private val result: AdTaskResult, private val ad: PickedAd) : Callback<DataResponse<TaskData?>> {

        override fun onResponse(call: Call<DataResponse<TaskData?>>, response: Response<DataResponse<TaskData?>>) {
            // A missing body gives a null code and falls to the else branch. Codes 30004 and 30006
            // report the ad's source type or bundle and answer null. Only code 0 with data fills
            // the result.
            val resp = response.body()
            when (resp?.code) {
                30004 -> {
                    GlobalScope.launch {
                        AdReporter.reportSource(ad.adSourceType)
                    }
                    callback(null)
                }
                30006 -> {
                    GlobalScope.launch {
                        AdReporter.reportBundle(ad.adBundle)
                    }
                    callback(null)
                }
                0 -> {
                    resp.data?.let { data ->
                        try {
                            result.reward = data.reward.toString()
                            result.state = data.status.toString()
                            result.id = data.taskId.toString()

                            /**
                             * 将任务插入数据库
                             */
                            GlobalScope.launch {
                                AdReporter.reportBundle(ad.adBundle)
                                // The new record is keyed by the server's taskId and starts in
                                // PREPA_DOWNLOAD, with reward and nextReward kept as strings.
                                AdStatusDao.insert(AdStatusInfo(data.taskId.toString(), DownloadState.PREPA_DOWNLOAD, ad.adBundle, ad.adName, ad.adIcon, ad.adDownloadUrl, ad.savePath, null, data.reward.toString(), data.nextReward.toString(), null))
                            }
                            callback(result)
                        } catch (e: Throwable) {
                            callback(null)
                        }
                    } ?: callback(null)
                }
                else -> callback(null)
            }
        }

        override fun onFailure(call: Call<DataResponse<TaskData?>>, t: Throwable) {
            callback(null)
        }
    }
}
