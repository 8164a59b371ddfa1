/*
 * Parses the raw Alipay auth string in two passes: the ';'-separated segments give resultStatus
 * and result, then result's '&'-separated key=value pairs give the result code, auth code and open
 * id. Empty input or a missing result segment leaves the remaining fields null; memo and unknown
 * keys are ignored.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.alipay;

import android.text.TextUtils;

/**
 * 支付宝授权结果: resultStatus={...};memo={...};result={...}, 其中 result 为 &amp; 连接的 key=value
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // resultStatus is tested first because it also starts with "result"; in the other
            // order the status segment would be read as the result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int equals = pair.indexOf('=');
            // Pairs without '=' are skipped.
            if (equals < 0) {
                continue;
            }
            String key = pair.substring(0, equals);
            // Only the first '=' splits, so a value may contain '='; double quotes are stripped,
            // e.g. auth_code="abc" gives abc.
            String value = pair.substring(equals + 1).replace("\"", "");
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            } else if (key.equals("alipay_open_id")) {
                alipayOpenId = value;
            }
        }
    }

    /**
     * key={value} 中取出 value
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // The value runs from just after key={ to the last } in the segment, so inner braces are
        // kept; e.g. resultStatus={9000} gives 9000.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
