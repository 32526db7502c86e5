/*
 * Parses the string returned by PayTask.pay into its resultStatus and result values. A single
 * regex scans for key={value} pairs, keeps those two keys and ignores the rest. For
 * "resultStatus={9000};memo={};result={a=b}" the status is "9000" and the result is "a=b". Null or
 * empty input leaves both null; a repeated key keeps its last value.
 */
package com.edu.ljl.kt.activity.alipay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果.
 * PayTask.pay() 返回的字符串形如
 * resultStatus={9000};memo={...};result={...}
 * resultStatus: 9000 成功, 8000 处理中, 其他失败
 */
public class PayResult {

    // key={value}, value 到 "};下一个key={" 或字符串结尾为止 (value 里可以有 ; 和 })
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Trimming first lets the closing lookahead, which allows an optional ; before the end,
        // match even with trailing whitespace.
        Matcher m = ITEM.matcher(rawResult.trim());
        while (m.find()) {
            String key = m.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = m.group(2);
            } else if ("result".equals(key)) {
                result = m.group(2);
            }
        }
    }

    /** 状态码 */
    public String getResultStatus() {
        return resultStatus;
    }

    /** 结果内容 */
    public String getResult() {
        return result;
    }
}
