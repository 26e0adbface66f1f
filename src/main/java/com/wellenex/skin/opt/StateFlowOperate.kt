/*
 * Routes state changes of an AdStatusInfo down one of two paths, picked by the state's category,
 * and reports each result through a callback. bind must run first, because it sets the lateinit
 * activity and updateCallback that both paths use. The local path applies the state at once and
 * tells AdDownloadManager afterwards. The remote path applies the state only after the server
 * answers with code 0. A response code of 30005 on either path moves the info to TASK_ERROR_END.
 */
package com.wellenex.skin.opt

import ad.status.AdStatusInfo
import androidx.fragment.app.FragmentActivity
import com.wellenex.skin.opt.ad.AdDownloadManager
import com.wellenex.skin.opt.state.DownloadState
import com.wellenex.skin.opt.state.StateCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StateFlowOperate {

    // 全局静态对象
    companion object {
        private val taskStateMap = mutableMapOf<Int, Pair<AdStatusInfo, DownloadState>>()

        @JvmStatic
        fun setDebugMode(debug: Boolean) {
        }
    }

    lateinit var activity: FragmentActivity
        private set
    lateinit var updateCallback: (info: AdStatusInfo) -> Unit
        private set
    var currentTask: AdStatusInfo? = null
    var lastTask: AdStatusInfo? = null
    var downloadOffset: Long = 0L

    /**
     * 绑定页面和状态回调，页面恢复时判定安装和打开
     */
    fun bind(activity: FragmentActivity, updateCallback: (info: AdStatusInfo) -> Unit) {
        this.activity = activity
        this.updateCallback = updateCallback
        // The observer gets this instance as its owner so that lifecycle events can reach it.
        activity.lifecycle.addObserver(StateFlowLifecycleObserver().also { it.owner = this })
    }

    /**
     * A lower state code is rejected unless the current state is PLAY_VIDEO or DOWNLOAD_ERROR, or
     * the new state is OPEN_END. An equal code passes because the comparison is strict, so current
     * 5 with new 5 goes ahead, while new 3 returns.
     */
    private fun localDownloadUpdate(stateInfo: AdStatusInfo, state: DownloadState) {
        // 除特殊状态外，不允许状态回退
        if (stateInfo.state != DownloadState.PLAY_VIDEO
            && stateInfo.state != DownloadState.DOWNLOAD_ERROR
            && state != DownloadState.OPEN_END
            && state.code.toInt() < stateInfo.state.code.toInt()
        ) {
            return
        }

        // The state is changed off the main thread, and the callback then runs on Main.
        GlobalScope.launch {
            stateInfo.updateState(state)

            launch(Dispatchers.Main) {
                updateCallback.invoke(stateInfo)

                // The server is told only after the callback has shown the new state, so a 30005
                // reply triggers a second callback.
                AdDownloadManager.updateTaskState(stateInfo.taskId, state.code) { response ->
                    if (response != null && response.code == 30005) {
                        stateInfo.msg = response.msg
                        stateInfo.updateState(DownloadState.TASK_ERROR_END)
                        updateCallback.invoke(stateInfo)
                    }
                }
            }
        }
    }

    /**
     * Nothing changes locally until AdDownloadManager answers.
     */
    private fun remoteRewardUpdate(stateInfo: AdStatusInfo, state: DownloadState) {
        AdDownloadManager.updateTaskState(stateInfo.taskId, state.code) { response ->
            setDebugMode(false)

            when(response?.code) {
                0 -> {
                    GlobalScope.launch {
                        stateInfo.updateState(state)

                        launch(Dispatchers.Main) {
                            updateCallback.invoke(stateInfo)
                        }
                    }
                }

                30005 -> {
                    stateInfo.msg = response?.msg
                    stateInfo.updateState(DownloadState.TASK_ERROR_END)
                    updateCallback.invoke(stateInfo)
                }

                else -> {
                    // For a null response or any other code, the state stays as it was, and msg
                    // becomes the server message, or null when there is no response.
                    stateInfo.msg = response?.msg
                    updateCallback.invoke(stateInfo)
                }
            }
        }
    }

    /**
     * Only LOCAL_DOWNLOAD states take the local path; every other category waits for the server.
     */
    fun onStateChanged(stateInfo: AdStatusInfo, state: DownloadState) {
        if (state.category == StateCategory.LOCAL_DOWNLOAD) {
            localDownloadUpdate(stateInfo, state)
        } else {
            remoteRewardUpdate(stateInfo, state)
        }
    }

}
