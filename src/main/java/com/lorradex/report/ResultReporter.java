/*
 * Wraps a single result code in a SparseArray message with the same key layout as EventReporter.
 * It passes the message to the callback chosen at construction and discards the callback's return
 * value.
 */
package com.lorradex.report;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.plugin.PluginFactory;

import java.util.function.Function;

/**
 * 结果上报器。
 *
 * <p>本类仅将结果码封装为 {@link SparseArray} 消息并交给回调处理，不包含任何业务逻辑。
 *
 * @see EventReporter
 */
@ClassMeta(
        values = {
                0,
                1,
                773,
                26
        }
)
public class ResultReporter {

    /** 用于上报事件的回调。 */
    public final Function<SparseArray<Object>, Object> callback;

    /**
     * 创建一个结果上报器。
     *
     * @param callback 上报回调；为 null 时使用默认回调
     */
    public ResultReporter(Function<SparseArray<Object>, Object> callback) {
        // As in EventReporter, a null argument falls back to PluginFactory's shared default.
        this.callback = callback != null ? callback : PluginFactory.DEFAULT_CALLBACK;
    }

    /**
     * 上报结果码（消息码 163101）。
     *
     * @param errorCode 结果码
     */
    public void reportCode(int errorCode) {
        SparseArray<Object> message = new SparseArray<>(3);
        message.put(0, errorCode);
        message.put(-99999987, 163101);
        message.put(-99999985, Void.class);

        callback.apply(message);
    }
}
