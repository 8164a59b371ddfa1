/*
 * Holds constant Alipay settings read elsewhere: partner and app identifiers, signing keys, the
 * gateway address, and the charset and sign type used for encoding and signing.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.alipay;

public class AlipayConfig {
    ////*****************支付宝支付业务**********************	
    public static final String partner = "YOUR_ALIPAY_PARTNER_ID";        //合作身份者id
    public static final String key = "YOUR_ALIPAY_MD5_KEY";        //安全检验码
    public static final String key_public = "YOUR_ALIPAY_PUBLIC_KEY";
    
    //支付宝开发服务器地址
    public static final String ALIPAY_DEV_IP = "https://mapi.alipay.com/gateway.do?";
    
    public static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";    
    //日志输出路径
    public static String log_path = "D:\\";
    //字符编码格式
    public static String input_charset = "utf-8";
    //签名方式
    public static String sign_type = "MD5";
	
}
