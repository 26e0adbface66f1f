/*
 * Singleton entry point for ad task records. It reads two ConfigStore settings (the on/off flag
 * and the timeout in seconds) and hands them to RecordScheduler. It also forwards task fetching
 * and status updates to AdTaskNetRepository and posts events straight through AdApi. Status
 * updates wrap the caller's function in ResultCallback or SuccessCallback, and recordEvent uses
 * ApiCallback; each turns a DataResponse into a success flag. No mutable state is kept, and the
 * settings are read again on every call.
 */
package com.wellenex.skin.opt;

import ad.base.common.record.scheduler.RecordScheduler;
import ad.common.core.net.ApiServiceFactory;
import ad.sdk.entry.config.ConfigStore;
import ad.task.entry.AppEnv;
import ad.task.entry.api.AdApi;
import ad.task.entry.params.RequestParams;
import ad.task.entry.status.AdTaskResult;
import com.wellenex.skin.opt.ad.AdTaskNetRepository;
import com.wellenex.skin.opt.record.RecordQueue;
import com.wellenex.skin.opt.state.DownloadState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 广告记录管理器
 *
 * 读取广告记录相关配置，并通过任务仓库和接口上报任务状态
 */
public final class AdRecordManager {
    /**
     * Sole instance; the private constructor below keeps other code from creating more.
     */
    public static final AdRecordManager INSTANCE = new AdRecordManager();

    private AdRecordManager() {
    }

    /**
     * 检查广告记录功能是否启用
     *
     * 从配置中读取"ad_record_enable"，值为"1"表示启用，其他非空值表示禁用；
     * 配置缺失、为空或读取失败时默认启用
     *
     * @return 是否启用广告记录功能
     */
    private boolean isAdRecordEnabled() {
        // Any Throwable from reading the setting falls through to the default true. So null, "" or
        // "  " enable recording, "1" enables it and "0" disables it.
        try {
            String recordEnable = ConfigStore.Companion.getValue("ad_record_enable");
            if (recordEnable != null && !StringsKt.isBlank(recordEnable)) {
                // This is an exact, case-sensitive match, so " 1" (not blank, not equal to "1")
                // disables recording.
                return Intrinsics.areEqual(recordEnable, "1");
            }
        } catch (Throwable ignored) {
            // 读取失败时使用默认值
        }
        return true;
    }

    /**
     * Both settings are read fresh on each call and passed to the scheduler as they are at that
     * moment.
     */
    public final void setupRecording() {
        // 配置调度器
        RecordScheduler.Companion.schedule(
                isAdRecordEnabled(),  // 记录功能开关
                getTimeoutSeconds()    // 超时时间
        );
    }

    /**
     * 将结果回调交给任务仓库处理
     *
     * @param result 结果回调，参数：广告记录
     */
    public final void fetchRecords(Function1<? super AdTaskResult, Unit> result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The callback is passed through unchanged; when it runs is decided by the repository.
        AdTaskNetRepository.INSTANCE.createDlTask(result);
    }

    /**
     * 刷新记录
     */
    public final void flushRecords() {
        // 调用记录队列刷新
        RecordQueue.INSTANCE.flush();
    }

    /**
     * 上报广告打开结束状态
     * 将任务状态更新为"打开结束"
     *
     * @param id      任务ID
     * @param result  结果回调，参数：成功标志、提示消息
     */
    public final void reportOpenEnd(String id, Function2<? super Boolean, ? super String, Unit> result) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(result, "result");
        // 更新任务状态为OPEN_END
        AdTaskNetRepository.INSTANCE.updateTaskStatus(id, DownloadState.OPEN_END.getValue(), new ResultCallback(result));
    }

    /**
     * 获取超时秒数值
     *
     * 从"ad_record_time_out_sec"配置项获取超时秒数，
     * 配置缺失、为空或无法解析时默认为86400秒(24小时)
     *
     * @return 超时秒数
     */
    public final long getTimeoutSeconds() {
        try {
            String timeoutValue = ConfigStore.Companion.getValue("ad_record_time_out_sec");
            if (timeoutValue != null && !StringsKt.isBlank(timeoutValue)) {
                // Long.parseLong does not trim, so " 3600" throws and falls back to 86400. A
                // negative value such as "-5" parses and is returned as is.
                return Long.parseLong(timeoutValue);
            }
        } catch (Throwable ignored) {
            // 读取或解析失败时使用默认值
        }
        return 86400L;
    }

    /**
     * 上报任务错误状态
     *
     * 将任务状态更新为"任务错误结束"
     *
     * @param id      任务ID
     * @param result  结果回调，参数：成功标志
     */
    public final void reportTaskError(String id, Function1<? super Boolean, Unit> result) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(result, "result");
        // 更新任务状态为TASK_ERROR_END
        AdTaskNetRepository.INSTANCE.updateTaskStatus(id, DownloadState.TASK_ERROR_END.getValue(), new SuccessCallback(result));
    }

    /**
     * 记录事件
     * 向服务器上报任务ID和时间戳
     *
     * @param id      任务ID
     * @param result  结果回调，参数：成功标志、提示消息
     */
    public final void recordEvent(String id, Function2<? super Boolean, ? super String, Unit> result) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(result, "result");
        // 获取当前时间戳（秒级）
        long timestamp = System.currentTimeMillis() / 1000;
        AdApi api = ApiServiceFactory.create(AdApi.class);
        // 应用包名
        String packageName = AppEnv.INSTANCE.context().getPackageName();
        // The same timestamp goes into setTime, the "timestamp" parameter and the separate
        // reportEvent argument, so all three agree.
        RequestParams params = new RequestParams(AppEnv.INSTANCE.context());
        params.setTime(timestamp);  // 设置时间戳
        params.put("id", id);
        params.put("timestamp", timestamp);
        // 调用API接口上报事件
        api.reportEvent(packageName, params.toMap(), timestamp).enqueue(new ApiCallback(result));
    }
}
