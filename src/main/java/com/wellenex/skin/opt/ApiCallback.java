/*
 * Retrofit callback for the reportEvent request that reduces the reply to a success flag and an
 * optional message for the caller's two-argument function.
 */
package com.wellenex.skin.opt;

import ad.task.entry.status.DataResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * API回调类
 * 用于处理广告记录上报的API响应
 */
public final class ApiCallback implements Callback<DataResponse<Object>> {
    /**
     * 上层结果回调，参数：成功标志、提示消息
     */
    final Function2<Boolean, String, Unit> result;

    /**
     * 构造方法
     * @param result 结果回调
     */
    ApiCallback(Function2<? super Boolean, ? super String, Unit> result) {
        // This cast only narrows the generic type; the invoke calls below pass only a Boolean and
        // a String or null.
        this.result = (Function2<Boolean, String, Unit>) result;
    }

    /**
     * 请求失败回调
     * @param call 请求对象
     * @param t 异常信息
     */
    @Override
    public void onFailure(Call<DataResponse<Object>> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        // A transport or conversion failure reports false with a null message, and the Throwable
        // is not passed on.
        result.invoke(false, null);
    }

    /**
     * 请求响应回调
     * @param call 请求对象
     * @param response 响应结果
     */
    @Override
    public void onResponse(Call<DataResponse<Object>> call, Response<DataResponse<Object>> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");

        // 解析响应结果
        DataResponse<Object> body = response.body();
        // Success needs both a body and code 0. Retrofit gives a null body for non-2xx replies, so
        // those report false with a null message.
        Boolean success = body != null && body.getCode() == 0;
        result.invoke(success, body == null ? null : body.getMsg());
    }
}
