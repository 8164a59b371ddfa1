/*
 * A HostnameVerifier for HTTPS connections that passes every check to HttpsURLConnection's default
 * verifier. It accepts exactly the hosts that the default verifier accepts.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAnyHostnameVerifier implements HostnameVerifier {  
    /** 
     * 重写HostnameVerfier类的verify方法，需要在创建SSLConnection时使用 
     *  
     * @param hostname 
     *            主机名称 
     * @param session 
     *            SSL会话 
     */  
    @Override  
    public boolean verify(String hostname, SSLSession session) {  
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);  
    }  
}
