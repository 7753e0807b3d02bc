/*
 * Packs each runtime event into a small SparseArray message and passes it to one callback,
 * ignoring whatever the callback returns. Every report method follows the same layout: arguments
 * under key 0 (and key 1 when there are two), a fixed event code under key -99999987, and
 * Void.class under key -99999985. No state is kept besides the callback chosen at construction, so
 * the methods can be called in any order.
 */
package com.lorradex.report;

import android.util.SparseArray;

import com.lorradex.event.ReportEvent;
import com.lorradex.meta.ClassMeta;
import com.lorradex.plugin.PluginFactory;

import java.util.function.Function;

/**
 * 运行时事件上报器。
 *
 * <p>本类仅将事件封装为 {@link SparseArray} 消息并交给回调处理，不包含任何业务逻辑。
 * 消息中键 0、1 为参数，键 -99999987 为消息码，键 -99999985 为返回类型。
 */
@ClassMeta(
        values = {
                0,
                1,
                773,
                19
        }
)
public class EventReporter {

    /** 用于上报事件的回调。 */
    public final Function<SparseArray<Object>, Object> callback;

    /**
     * 创建一个运行时事件上报器。
     *
     * @param callback 上报回调；为 null 时使用默认回调
     */
    public EventReporter(Function<SparseArray<Object>, Object> callback) {
        // A null argument is replaced by PluginFactory's shared default rather than being stored.
        this.callback = callback != null ? callback : PluginFactory.DEFAULT_CALLBACK;
    }

    /**
     * 上报启动事件（消息码 161101）。
     *
     * @param event 事件数据
     */
    public void reportLaunch(ReportEvent event) {
        // Capacity 3 matches the three entries written: event, code and return type. The event is
        // stored as given, including null, with no check.
        SparseArray<Object> msg = new SparseArray<>(3);
        msg.put(0, event);
        msg.put(-99999987, 161101);
        msg.put(-99999985, Void.class);
        // The callback's result is discarded, in line with the Void.class return type just
        // recorded.
        callback.apply(msg);
    }

    /**
     * 上报进度事件（消息码 161102）。
     *
     * @param ad_report_tj    第一个参数
     * @param ad_report_value 第二个参数
     */
    public void reportProgress(int ad_report_tj, int ad_report_value) {
        // Capacity 4 fits two arguments plus the code and type. The ints are autoboxed, so a
        // receiver reading key 0 or 1 gets an Integer.
        SparseArray<Object> msg = new SparseArray<>(4);
        msg.put(0, ad_report_tj);
        msg.put(1, ad_report_value);
        msg.put(-99999987, 161102);
        msg.put(-99999985, Void.class);
        callback.apply(msg);
    }


    /**
     * 上报暂停事件（消息码 161104）。
     *
     * @param event 事件数据
     */
    public void reportPause(ReportEvent event) {
        SparseArray<Object> msg = new SparseArray<>(3);
        msg.put(0, event);
        // Pause uses 161104 and resume uses 161103, so the codes do not follow method order and
        // must be matched by value.
        msg.put(-99999987, 161104);
        msg.put(-99999985, Void.class);
        callback.apply(msg);
    }

    /**
     * 上报恢复事件（消息码 161103）。
     *
     * @param event 事件数据
     */
    public void reportResume(ReportEvent event) {
        SparseArray<Object> msg = new SparseArray<>(3);
        msg.put(0, event);
        msg.put(-99999987, 161103);
        msg.put(-99999985, Void.class);
        callback.apply(msg);
    }

    /**
     * 上报完成事件（消息码 161105）。
     *
     * @param event 事件数据
     */
    public void reportFinish(ReportEvent event) {
        SparseArray<Object> msg = new SparseArray<>(3);
        msg.put(0, event);
        msg.put(-99999987, 161105);
        msg.put(-99999985, Void.class);
        callback.apply(msg);
    }

    /**
     * 上报计时事件（消息码 161106）。
     *
     * @param start_time 第一个时间值
     * @param end_rime   第二个时间值
     */
    public void reportTiming(long start_time, long end_rime) {
        SparseArray<Object> msg = new SparseArray<>(4);
        // Both times are autoboxed to Long, unlike the Integer arguments of reportProgress. No
        // ordering between the two values is checked.
        msg.put(0, start_time);
        msg.put(1, end_rime);
        msg.put(-99999987, 161106);
        msg.put(-99999985, Void.class);
        callback.apply(msg);
    }


    /**
     * 上报关闭事件（消息码 161107）。
     *
     * @param event 事件数据
     */
    public void reportClose(ReportEvent event) {
        SparseArray<Object> msg = new SparseArray<>(3);
        msg.put(0, event);
        msg.put(-99999987, 161107);
        msg.put(-99999985, Void.class);
        callback.apply(msg);
    }
}
