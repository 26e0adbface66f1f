/*
 * Kotlin Function1 adapter handed to updateTaskStatus. It casts its argument to DataResponse and
 * forwards (non-null and code == 0, msg) to the caller's two-argument function.
 */
package com.wellenex.skin.opt;

import ad.task.entry.status.DataResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * 结果回调
 *
 * 将API响应转换为成功标志和提示消息，传递给上层
 */
final class ResultCallback extends Lambda implements Function1 {
    /**
     * 上层结果回调，参数：成功标志、提示消息
     */
    final Function2<Boolean, String, Unit> result;

    /**
     * 处理API响应
     *
     * 响应不为空且响应码为0时视为成功
     *
     * @param apiResponse 要处理的响应
     */
    public final void onResult(DataResponse<Object> apiResponse) {
        // 判断响应码
        result.invoke(
            apiResponse != null && apiResponse.getCode() == 0,  // 是否成功
            apiResponse == null ? null : apiResponse.getMsg()   // 结果描述
        );
    }

    /**
     * 构造函数
     *
     * @param result 结果处理函数
     */
    ResultCallback(Function2<? super Boolean, ? super String, Unit> result) {
        // Arity 1 tells the Kotlin Lambda base class this is a one-argument function.
        super(1);
        this.result = (Function2<Boolean, String, Unit>) result;
    }

    @Override
    public Object invoke(Object o) {
        // A null argument passes the cast and yields (false, null); an argument of another type
        // throws ClassCastException.
        onResult((DataResponse<Object>) o);
        return Unit.INSTANCE;
    }
}
