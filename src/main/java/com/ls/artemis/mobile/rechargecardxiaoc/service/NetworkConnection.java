/*
 * Wraps remote service calls behind ICCardInfoInterface. Each calling method packs its arguments
 * into named input parameters, declares the expected output parameter and its type, and passes
 * both with an operation name to the inherited invokeMessage, then casts the result. Each such
 * method writes the shared static networkRequireState, first to the success value and then to the
 * failed value if anything in the try throws. On failure the method returns null or false instead
 * of propagating the exception. The one-argument constructor takes host and port from
 * NetworkAddress, so a NetworkAddress built with CLIENT_TYPE 0 or 1 must exist first.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.service;

import com.selmenix.mobile.serialization.json.JsonArrayFactory;
import com.selmenix.mobile.serialization.json.JsonHandlerFactory;
import com.selmenix.mobile.serialization.json.JsonHandlerProvider;
import com.selmenix.mobile.service.AbstractGeneralService;
import com.selmenix.mobile.service.message.ServiceMessageContext;
import com.selmenix.mobile.service.message.ServiceMessageParameter;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.UserInfo;
import com.ls.artemis.mobile.rechargecardxiaoc.use.ICCardInfoInterface;

import java.io.OutputStream;

public class NetworkConnection extends AbstractGeneralService
        implements ICCardInfoInterface {

    /**
     * Outcome of the most recent service call, shared by all instances. It holds 0 until the first
     * call, then NETWORK_STATE_SUCC (1) or NETWORK_STATE_FAILED (-1). It is the only way to tell a
     * thrown failure from a service that answered null.
     */
    public static int networkRequireState = 0;


    static {
        // Runs once when the class loads, so the factories for Record arrays, Record and
        // OutputStream are registered with JsonHandlerProvider before any instance issues a call
        // naming these types.
        JsonHandlerProvider.addFactory(Record[].class,
                new JsonArrayFactory(Record[].class));
        JsonHandlerProvider.addFactory(Record.class,
                new JsonHandlerFactory(Record.class));
        JsonHandlerProvider.addFactory(OutputStream.class,
                new JsonHandlerFactory(OutputStream.class));
    }

    /**
     * NetworkAddress.SERV_IP_HOST and SERV_PORT are read once, here. Reassigning those static
     * fields later does not change the values already passed to this instance.
     */
    public NetworkConnection(String serviceName) {
        super(NetworkAddress.SERV_IP_HOST, serviceName,
                NetworkAddress.SERV_PORT, "rest");

    }

    /**
     * Uses an explicit host and port instead of the NetworkAddress values, with the same fourth
     * argument "rest".
     */
    public NetworkConnection(String serviceName, String DO_HOST, String PORT) {
        super(DO_HOST, serviceName,
                PORT, "rest");

    }

    @Override
    public String[] getInstitution(String cityNum) {
        return null;
    }

    @Override
    public String getCardNumber(String associationMark) {

        return null;
    }

    /**
     * 获取预加载记录
     *
     * @param cardNumber 卡号
     * @return
     */
    @Override
    public Record[] queryPrelodRecord(
            String institutionNum, String cardNumber) {

        // The parameter names are the keys sent to the service; the institution code and card
        // number are forwarded as strings without checks.
        ServiceMessageParameter[] inParam = {
                new ServiceMessageParameter("institutionCode",
                        String.class, institutionNum),
                new ServiceMessageParameter("cardNo",
                        String.class, cardNumber),
        };

        ServiceMessageParameter[] outParam = {
                new ServiceMessageParameter("preloaderRecords",
                        Record[].class, null)};

        // Operation getReChargeRecord; outParam declares the Record array that the invocation
        // result is cast to.
        ServiceMessageContext msgCtx = new ServiceMessageContext(
                null, "getReChargeRecord", inParam, outParam);
        Record[] result;
        try {
            // Set before the call so that a normal return leaves success; the catch overwrites it.
            // For example, any exception from invokeMessage ends with state -1 and a null result.
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            // The cast expects the value of the single declared output. A value of another type
            // throws ClassCastException inside the try, which also yields failed state and null.
            result = (Record[]) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据openId获取用户信息
     * @param openId
     * @return
     */
    @Override
    public UserInfo getUserInfo(String openId) {
        ServiceMessageParameter[] inParam = {
                new ServiceMessageParameter("openId", String.class, openId)
        };

        ServiceMessageParameter[] outParam = {
                new ServiceMessageParameter("UserInfo", UserInfo.class, null)
        };

        // Operation getUserInfo, keyed only by openId. A null return with state 1 means the
        // service answered null; with state -1 the call threw.
        ServiceMessageContext msgCtx = new ServiceMessageContext(null, "getUserInfo", inParam, outParam);
        UserInfo result;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            result = (UserInfo) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登录系统
     * @param authCode
     * @return
     */
    @Override
    public String login(String authCode, String merchantId) {
        // The merchantId argument is sent under the parameter name openId, next to the
        // authorization code.
        ServiceMessageParameter[] inParam = {
                new ServiceMessageParameter("authCode", String.class, authCode),
                new ServiceMessageParameter("openId", String.class, merchantId)
        };
        // The single output, authToken, becomes the return value; null means either the call threw
        // or the service sent none.
        ServiceMessageParameter[] outParam = {
                new ServiceMessageParameter("authToken", String.class, null)};
        ServiceMessageContext msgCtx = new ServiceMessageContext(
                null, "login", inParam, outParam);
        String result;

        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            result = (String) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 客服交易记录
     * @param cardNumber
     * @param flag
     * @return
     */
    @Override
    public Record[] queryCustomerWriteCardRecord(String institutionNum, String cardNumber, String flag) {
        // flag is forwarded unchanged as the interval parameter. This query is keyed by card
        // number, while queryUserWriteCardRecords sends the same shape keyed by openId.
        ServiceMessageParameter[] inParam = {
                new ServiceMessageParameter("institutionCode",
                        String.class, institutionNum),
                new ServiceMessageParameter("cardNo",
                        String.class, cardNumber),
                new ServiceMessageParameter("interval",
                        String.class, flag),};

        // Both write-card record queries read the rechargeRecords output, whereas
        // queryPrelodRecord reads preloaderRecords.
        ServiceMessageParameter[] outParam = {
                new ServiceMessageParameter("rechargeRecords",
                        Record[].class, null)};

        // Operation getICcardRecords; queryUserWriteCardRecords uses getCustomerRecords instead.
        ServiceMessageContext msgCtx = new ServiceMessageContext(null, "getICcardRecords", inParam, outParam);
        Record[] result;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            result = (Record[]) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用户交易记录
     * @return
     */
    @Override
    public Record[] queryUserWriteCardRecords(String institutionNum , String openId, String flag) {
        // Same three-parameter shape as queryCustomerWriteCardRecord, with openId in place of
        // cardNo.
        ServiceMessageParameter[] inParam = {
                new ServiceMessageParameter("institutionCode",
                        String.class, institutionNum),
                new ServiceMessageParameter("openId",
                        String.class, openId),
                new ServiceMessageParameter("interval",
                        String.class, flag),};

        ServiceMessageParameter[] outParam = {
                new ServiceMessageParameter("rechargeRecords",
                        Record[].class, null)};

        // A null result can mean either a failure or an empty answer; only networkRequireState
        // separates the two.
        ServiceMessageContext msgCtx = new ServiceMessageContext(null, "getCustomerRecords", inParam, outParam);
        Record[] result;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            result = (Record[]) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 退出登录
     * @param userId
     * @return
     */
    @Override
    public boolean logout(String userId) {
        // userId travels under the parameter name Token; isLogin sends it the same way.
        ServiceMessageParameter[] inParam = {
                new ServiceMessageParameter("Token", String.class, userId)};

        // No output parameters are declared, so whatever invokeMessage returns is ignored. Success
        // means only that no exception was thrown.
        ServiceMessageContext msgCtx = new ServiceMessageContext(null, "logout", inParam, null);
        // Starts true and becomes false only in the catch.
        boolean result = true;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否登录
     * @param userId
     * @return
     */
    @Override
    public boolean isLogin(String userId) {
        ServiceMessageParameter[] inParam = {
                new ServiceMessageParameter("Token", String.class, userId)};

        // Declared as Boolean so the object result can be cast and then unboxed into the primitive
        // result.
        ServiceMessageParameter[] outParam = {
                new ServiceMessageParameter("isLogin", Boolean.class, null)
        };
        ServiceMessageContext msgCtx = new ServiceMessageContext(
                null, "isLogin", inParam, outParam);
        boolean result;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            // Unboxing happens on this line. If invokeMessage returns null, the resulting
            // NullPointerException is caught like any other failure, giving false and state -1.
            result = (Boolean) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = false;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 请求App是否更新
     */
    @Override
    public String queryUpdateVersion(String proVersion) {
        // versionType 1 selects the app check on the shared updateVersion operation;
        // queryUpdateDeviceVersion sends the same request with 2.
        ServiceMessageParameter[] in = {
                new ServiceMessageParameter(
                        "version", String.class, proVersion),
                new ServiceMessageParameter(
                        "versionType", String.class, Integer.valueOf(1))
        };
        ServiceMessageParameter[] out = {
                new ServiceMessageParameter(
                        "url", String.class, null)
        };
        // The url output becomes the return value; it is null when the call throws.
        ServiceMessageContext msgCtx = new ServiceMessageContext(
                null, "updateVersion", in, out);
        String result;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            result = (String) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 请求蓝牙设备更新
     */
    @Override
    public OutputStream queryDownloadDeviceVersion(String softType) {
        // The only input is softType, forwarded unchanged to the machineDownload operation.
        ServiceMessageParameter[] in = {
                new ServiceMessageParameter(
                        "softType", String.class, softType),
        };
        ServiceMessageParameter[] out = {
                new ServiceMessageParameter(
                        "url", String.class, null)
        };
        ServiceMessageContext msgCtx = new ServiceMessageContext(
                null, "machineDownload", in, out);
        OutputStream result;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            // The result is cast to OutputStream. Any other type throws ClassCastException inside
            // the try, so the method returns null with state -1.
            result = (OutputStream) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 请求Device是否更新
     */
    @Override
    public String queryUpdateDeviceVersion(String proVersion) {
        // This is the same updateVersion request as queryUpdateVersion but with versionType 2. One
        // service operation thus answers both the app and the device version check, returning a
        // url string or null on failure.
        ServiceMessageParameter[] in = {
                new ServiceMessageParameter(
                        "version", String.class, proVersion),
                new ServiceMessageParameter(
                        "versionType", String.class, Integer.valueOf(2))
        };
        ServiceMessageParameter[] out = {
                new ServiceMessageParameter(
                        "url", String.class, null)
        };
        ServiceMessageContext msgCtx = new ServiceMessageContext(
                null, "updateVersion", in, out);
        String result;
        try {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_SUCC;
            result = (String) invokeMessage(msgCtx);
        } catch (Exception e) {
            networkRequireState = NetworkNConnectionConstant.NETWORK_STATE_FAILED;
            result = null;
            e.printStackTrace();
        }
        return result;
    }

}
