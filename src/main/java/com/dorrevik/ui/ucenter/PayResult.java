/*
 * Splits a raw payment result string into three fields by searching for each key followed by "={".
 * A missing key, or a null raw string, leaves the matching field null.
 */
package com.dorrevik.ui.ucenter;

/**
 * 支付结果，解析 resultStatus={…};memo={…};result={…}
 */
final class PayResult {
    /** 结果状态码，9000为支付成功，8000为处理中 */
    String resultStatus;
    /** 结果说明 */
    String memo;
    /** 支付返回内容 */
    String result;

    PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus", false);
        memo = valueOf(rawResult, "memo", false);
        result = valueOf(rawResult, "result", true);
    }

    /**
     * 取出key={…}的内容；result在最后，到最后一个}为止
     */
    private static String valueOf(String content, String key, boolean last) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // result runs to the last "}" and keeps inner braces, so "result={a={b};c}" gives
        // "a={b};c"; other keys stop at the first "}" after their start. With no closing brace end
        // is -1, below start, and the value is null.
        int end = last ? content.lastIndexOf('}') : content.indexOf('}', start);
        return end < start ? null : content.substring(start, end);
    }
}
