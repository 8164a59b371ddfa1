/*
 * Signs UTF-8 content with a Base64 PKCS#8 private key through RSASecurityUtils and returns the
 * signature Base64-encoded.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.alipay;

import com.selmenix.mobile.utils.Base64Utils;
import com.selmenix.mobile.utils.RSASecurityUtils;

/**
 * RSA签名(SHA1withRSA)工具类
 */
public class SignUtils {

    /**
     * 用pkcs8格式的Base64私钥对内容签名
     *
     * @param content    待签名内容(UTF-8)
     * @param privateKey pkcs8格式的Base64私钥
     * @return Base64编码的签名, 私钥无法读取时为空串
     */
    public static String sign(String content, String privateKey) {
        try {
            return Base64Utils.encodeBase64(RSASecurityUtils.sign(content.getBytes("UTF-8"),
                    RSASecurityUtils.getPrivateKey(privateKey)));
        } catch (Exception e) {
            // Any failure, whether reading the key, signing or encoding, is swallowed here, so
            // callers see an empty string rather than an exception.
            e.printStackTrace();
            return "";
        }
    }
}
