/*
 * Kotlin Function1 adapter handed to updateTaskStatus. It reduces a DataResponse to one success
 * flag (non-null and code == 0) and discards the message.
 */
package com.wellenex.skin.opt;

import ad.task.entry.status.DataResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * 成功标志回调
 *
 * 将API响应转换为成功标志，传递给上层
 */
final class SuccessCallback extends Lambda implements Function1 {
    /**
     * 上层结果回调，参数：成功标志
     */
    final Function1<Boolean, Unit> result;

    /**
     * 处理API响应
     *
     * 检查响应码是否为0
     *
     * @param apiResponse 要处理的响应
     */
    public final void onResult(DataResponse<Object> apiResponse) {
        // 检查响应码是否为0（表示成功）
        this.result.invoke(Boolean.valueOf(apiResponse != null && apiResponse.getCode() == 0));
    }

    @Override
    public Object invoke(Object o) {
        // A null argument yields false; an argument of another type throws ClassCastException.
        onResult((DataResponse<Object>) o);
        return Unit.INSTANCE;
    }

    /**
     * 构造函数
     */
    SuccessCallback(Function1<? super Boolean, Unit> result) {
        // Arity 1 marks this as a one-argument Kotlin function.
        super(1);
        this.result = (Function1<Boolean, Unit>) result;
    }
}
