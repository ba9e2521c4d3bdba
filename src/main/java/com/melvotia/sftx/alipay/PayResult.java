/*
 * Splits the SDK result string on ';' and keeps only the resultStatus and result values, without
 * the key={ prefix and the last closing brace. Other parts such as memo are ignored. Both fields
 * stay null when the input is null or empty, or when that part is absent.
 */
package com.melvotia.sftx.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果: 解析 PayTask.pay 返回的 "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;
        // Parts are matched by prefix only, so a later part with the same key overwrites an
        // earlier one.
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text after key={ up to the last } of this part, e.g. "resultStatus={9000}"
        // gives "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * @return 9000 成功, 8000 确认中, 其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
