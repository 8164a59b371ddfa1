/*
 * Signs the user in in two stages. First, an account-authorization request signed with RSA_PRIVATE
 * goes through AuthTask on a worker thread. If that succeeds, a second thread sends the returned
 * auth code and open id to the login server. Both threads report only by posting messages to
 * mHandler, which turns each result into a call on the OnLoginAuthFinishedInterface listener. The
 * server reply is kept in authToken and in the inherited token, and saveToken and saveOpenId copy
 * the shared values into the "info" preferences.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.ls.artemis.mobile.rechargecardxiaoc.alipay.AuthResult;
import com.ls.artemis.mobile.rechargecardxiaoc.alipay.SignUtils;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnLoginAuthFinishedInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginAction extends BaseAction{

    // 商户PID
    private static String PID = "YOUR_PARTNER_ID";

    // 商户私钥，pkcs8格式
    private static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    private static final int SDK_AUTH_FLAG = 1;

    private String authToken;
    private AuthResult authResult;
    private String resultStatus;

    private Context context;
    private OnLoginAuthFinishedInterface finishedInterface;

    private static String APP_ID = "YOUR_APP_ID";
    private static String TARGET_ID = "RechargeCardXiaoC";

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that creates this object; listener calls therefore happen on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((String) msg.obj);
                    LoginAction.this.authResult = authResult;
                    LoginAction.this.resultStatus = resultStatus;
                    // The open id is stored in the inherited field before the status check, so it
                    // is set even when authorization fails.
                    openId = authResult.getAlipayOpenId();

                    // resultStatus 为“9000”且result_code 为“200”表示授权成功
                    String resultStatus = authResult.getResultStatus();
                    // Both checks must match: status 9000 with result code 200 moves on to the
                    // server login. Any other pair, including null values, goes to
                    // onLoginAuthFailed.
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(),
                            "200")) {
                        finishedInterface.onLoginServerProgress();

                        doLoginServer();
                    } else {
                        finishedInterface.onLoginAuthFailed();
                    }
                    break;
                }
                // Server login result: a non-null token string counts as success, and null counts
                // as a server-stage failure.
                case 0:
                    if (msg.obj != null) {
                        finishedInterface.onLoginAuthSuccess();
                    } else {
                        finishedInterface.onLoginServerFailed();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * context must be an Activity, because auth() casts it for AuthTask. auth() starts at once, so
     * attach the listener on this same thread before control returns to its looper; the handler
     * calls the listener as soon as a result is handled.
     */
    public LoginAction(Context context) {
        this.context = context;

        auth();
    }

    public String getOpenId() {
        return openId;
    }

    private void doLoginServer() {
        new Thread() {
            public void run() {
                NetworkConnection tmpConn = new NetworkConnection(
                        NetworkAddress.SERV_LOGINS, NetworkAddress.SERV_IP_HOST,
                        NetworkAddress.SERV_PORT);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = tmpConn.login(authResult.getAuthCode(),
                        authResult.getAlipayOpenId());
                authToken = (String) msg.obj;
                token = (String) msg.obj;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setOnLoginAuthFinishedInterface(OnLoginAuthFinishedInterface finishedInterface) {
        this.finishedInterface = finishedInterface;
    }

    /**
     * Writes the shared token, not authToken, under the key "token". Call it only after login
     * succeeds, because putString with a null value removes the key; commit writes synchronously
     * and its boolean result is ignored.
     */
    public void saveToken() {
        SharedPreferences mysharedPreferences = context.getSharedPreferences(
                "info", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = mysharedPreferences.edit();

        editor.putString("token", token);

        editor.commit();
    }

    public void saveOpenId() {
        SharedPreferences mysharedPreferences = context.getSharedPreferences(
                "info", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = mysharedPreferences.edit();

        editor.putString("openId", openId);

        editor.commit();
    }

    /**
     * 支付宝账户授权业务
     */
    public void auth() {

        // 授权参数
        String orderInfo = getAuthInfo(PID, APP_ID, TARGET_ID);

        // 对授权参数做RSA 签名
        String sign = sign(orderInfo);
        // Java always supports UTF-8, so this catch is not expected to run; if it did, the
        // unencoded signature would be used.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的授权信息
        final String authInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // AuthTask runs on its own thread, and its raw result string comes back through mHandler
        // under SDK_AUTH_FLAG for parsing.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask((Activity) context);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * create the order info. 返回支付宝账户授权业务请求参数的信息
     */
    public String getAuthInfo(String pid, String app_id, String target_id) {

        // Each value is wrapped in double quotes and joined with & in this fixed order. sign()
        // signs exactly this text, so changing any field or its order changes what is signed.
        String orderInfo = "apiname=\"com.alipay.account.auth\"";
        orderInfo = orderInfo + "&app_id=\"" + app_id + "\"";
        orderInfo = orderInfo + "&app_name=\"mc\"";
        orderInfo = orderInfo + "&auth_type=\"AUTHACCOUNT\"";
        orderInfo = orderInfo + "&biz_type=\"openservice\"";
        orderInfo = orderInfo + "&pid=\"" + pid + "\"";
        orderInfo = orderInfo + "&product_id=\"WAP_FAST_LOGIN\"";
        orderInfo = orderInfo + "&scope=\"kuaijie\"";
        orderInfo = orderInfo + "&target_id=\"" + target_id + "\"";

        // 授权当下的时间点，格式为 yyyy-MM-dd HH:mm:ss
        orderInfo = orderInfo + "&sign_date=\"" + getSignDate() + "\"";

        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * get the sign date use for auth info. 获取签名的时间
     */
    public String getSignDate() {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; the time is in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date());

    }

    /**
     * sign the order info. 对授权信息进行签名
     *
     * @param content 待签名信息
     */
    public String sign(String content) {
        return SignUtils.sign(content, RSA_PRIVATE);
    }
}
