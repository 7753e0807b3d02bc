/*
 * Renders ${...} placeholders against a JSON event through the expression engine from
 * HandleBridge. resolveTemplate scans for brace-balanced ${...} segments, keeps reserved ${_name_}
 * ones as written and sends the rest to resolveExpression, which strips the wrapper, compiles the
 * inner text and evaluates it on the event. When the engine is absent, compiling gives null, or
 * anything throws, the raw text comes back.
 */
package com.lorradex.template2;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.gu.HandleBridge;

import org.json.JSONObject;

/**
 * 模板表达式解析器.
 *
 * <p>负责 ${...} 模板的解析与渲染。</p>
 */
@ClassMeta(value = {0, 1, 2461, 26})
public class TemplateResolver {
    /**
     * 解析 ${...} 表达式
     *
     * @param expr  原始表达式
     * @param event 事件数据
     */
    public static String resolveExpression(String expr, JSONObject event) {
        // An empty expression or a null event returns expr as given, so a null expr stays null.
        if (TextUtils.isEmpty(expr) || event == null) {
            return expr;
        }
        try {
            if (!(expr.startsWith("${") && expr.endsWith("}"))) {
                return expr;
            }
            ExpressionEngine engine = HandleBridge.getInstance().getExpressionEngine();
            if (engine == null) {
                return expr;
            }
            // Example: "${user.name}" gives the path "user.name".
            String path = expr.substring(2, expr.length() - 1);
            ExpressionEngine.Expression expression =
                    engine.compile(path);
            if (expression == null) {
                return expr;
            }
            // Numbers and booleans give their text, arrays and objects their JSON text. A null
            // result is passed on as null.
            Object value = expression.evaluate(event);
            return value == null ? null : String.valueOf(JSONObject.wrap(value));
        } catch (Throwable ignore) {
            return expr;
        }
    }

    /**
     * 解析动态值.
     *
     * @param value 原始值
     * @param event 事件数据
     */
    public static Object resolveValue(Object value, JSONObject event) {
        if (value == null) {
            return null;
        }
        // Text is used only for the test; a non-placeholder value comes back as the original
        // object, while an empty string comes back as null.
        String str = String.valueOf(value);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (str.startsWith("${") && str.endsWith("}")) {
            return resolveExpression(str, event);
        }
        return value;
    }

    /**
     * 解析字符串模板，`${_expr_}` 原样保留，其余 `${...}` 替换.
     *
     * @param template 原始模板
     * @param event    事件数据
     */
    public static String resolveTemplate(String template, JSONObject event) {
        if (TextUtils.isEmpty(template) || event == null) {
            return template;
        }
        if (!template.contains("${")) {
            return template;
        }
        StringBuilder out = new StringBuilder(template.length());
        int length = template.length();
        int pos = 0;
        while (pos < length) {
            int start = template.indexOf("${", pos);
            if (start < 0) {
                out.append(template, pos, length);
                break;
            }
            out.append(template, pos, start);
            // Braces are counted from just after ${, so "x${a{b}}y" has depth 1, 2, 1, 0 and the
            // segment ends at the last brace.
            int depth = 1;
            int end = -1;
            for (int i = start + 2; i < length; i++) {
                char c = template.charAt(i);
                if (c == '{') {
                    depth++;
                } else if (c == '}') {
                    depth--;
                    if (depth == 0) {
                        end = i;
                        break;
                    }
                }
            }
            // An unclosed ${ is copied literally with the rest of the template, and scanning
            // stops.
            if (end < 0) {
                out.append(template, start, length);
                break;
            }
            String fullSegment = template.substring(start, end + 1);
            if (isReservedPlaceholder(fullSegment)) {
                out.append(fullSegment);
                pos = end + 1;
                continue;
            }
            String resolved = resolveExpression(fullSegment, event);
            // A null result removes the placeholder: "id=${x}" renders as "id=" when x evaluates
            // to null.
            if (resolved != null) {
                out.append(resolved);
            } else {
                out.append("");
            }
            pos = end + 1;
        }
        return out.toString();
    }

    /**
     * 判断最外层 ${_xxx_} 是否为保留占位符（按原样保留）.
     *
     * @param fullSegment ${} 原始占位符
     */
    private static boolean isReservedPlaceholder(String fullSegment) {
        // ${_expr_} is reserved; ${_} (inner length 1) and ${_a.b_} (contains a dot) are not, and
        // the inner text is trimmed first.
        if (fullSegment == null || fullSegment.length() <= 3) {
            return false;
        }
        String inner = fullSegment.substring(2, fullSegment.length() - 1).trim();
        if (inner.length() <= 1) {
            return false;
        }
        if (inner.charAt(0) != '_' ||
                inner.charAt(inner.length() - 1) != '_') {
            return false;
        }
        return inner.indexOf('.') < 0;
    }
}
