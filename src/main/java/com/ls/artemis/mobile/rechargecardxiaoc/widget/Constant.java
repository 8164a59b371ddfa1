/*
 * Holds shared constant values: Handler message codes, an activity result code, Intent extra keys,
 * keys under a SharedPreferences heading, HTTP operation names, device and card-operation states,
 * and result codes for recharge, pre-charge and card reading. Only values are defined here; what
 * each code means comes from the code that sends or receives it. DialogUtil reads the gas and
 * money extras and compares error text against RECHARGE_RESULT_WRONG_CARD_NUM.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.widget;

public class Constant {

    /** =============================================
     * HandlerMessage
     * ============================================= */
    //service
    public static final int HANDLE_MESSAGE_IS_LOGIN = 0;
    public static final int HANDLE_MESSAGE_LOG_OUT = 0;
    public static final int HANDLE_MESSAGE_UPDATE = 0;
    public static final int HANDLE_MESSAGE_DEVICE_VERSION = 0;
    public static final int BLUETOOTHGETTED = 0;

    /** =============================================
     * ActivityResult
     * ============================================= */
    public static final int INTENT_RETURN_WRITE_SUCC = 0;


    /** =============================================
     * extra-name
     * ============================================= */
    public static final String INTENT_EXTRA_NAME_GAS = "INTENT_EXTRA_NAME_GAS";
    /**
     * DialogUtil.initConfirmRechargeDialog reads the GAS and MONEY extras with getStringExtra, so
     * they must be put as String extras; other types come back as null.
     */
    public static final String INTENT_EXTRA_NAME_MONEY = "INTENT_EXTRA_NAME_MONEY";
    public static final String INTENT_EXTRA_NAME_INSTITUTION = "INTENT_EXTRA_NAME_INSTITUTION";
    public static final String INTENT_EXTRA_NAME_ORDER = "INTENT_EXTRA_NAME_ORDER";
    /**
     * The constant name and its key differ: the key actually used is INTENT_EXTRA_NAME_RECORD, so
     * sender and receiver must both go through this constant rather than spelling the name.
     */
    public static final String INTENT_EXTRA_NAME_USER_RECORD = "INTENT_EXTRA_NAME_RECORD";
    public static final String INTENT_EXTRA_START_UPDATE_DEVICE  = "INTENT_EXTRA_START_UPDATE_DEVICE";


    /** =============================================
     * SharedPreferences
     * ============================================= */
    public static final String SAVED_CUSTOM_SERV_INFO = "SAVED_CUSTOM_SERV_INFO";
    /**
     * These keys are plain strings, so renaming a value makes any data stored under the old key
     * unreachable.
     */
    public static final String SAVED_CUSTOM_SERV_INFO_CITY = "SAVED_CUSTOM_SERV_INFO_CITY";
    public static final String SAVED_CUSTOM_SERV_INFO_INSTITUTION = "SAVED_CUSTOM_SERV_INFO_INSTITUTION";
    public static final String SAVED_CUSTOM_SERV_INFO_CARD_NUM = "SAVED_CUSTOM_SERV_INFO_CARD_NUM";

    public static final String ALIPAY_AUTH_CODE = "ALIPAY_AUTH_CODE";
    public static final String ALIPAY_OPEN_ID = "ALIPAY_OPEN_ID";

    /** =============================================
     * ServiceInfo
     * ============================================= */
    public static final String READ_CARD_NUM_CITY = "READ_CARD_NUM_CITY";
    public static final String READ_CARD_NUM_INSTITUTION = "READ_CARD_NUM_INSTITUTION";
    public static final String READ_CARD_NUM_CARD_NUM = "READ_CARD_NUM_CARD_NUM";

    /** =============================================
     * File
     * ============================================= */
    public static final String DOWNLOAD_APP_NAME = "RechargeCardXiaoC";

    /** =============================================
     * Dialog
     * ============================================= */
    public static final int RESULT_DIALOG = 100;
    public static final int RESULT_DIALOG_DISMISS = 101;

    public static final int DIALOG_TIME_SHORT = 1000;
    public static final int DIALOG_TIME_LONG = 2000;

    /** =============================================
     * DownLoad
     * ============================================= */
    public static final int VERSION_BETA = 0;
    public static final int VERSION_TEST = 1;


    /** =============================================
     * HttpMessage
     * ============================================= */
    public static final String OPER_ISLOGIN = "isLogin";
    /**
     * Each value is the literal operation text, so editing one changes the string used, not just
     * the constant.
     */
    public static final String OPER_LOGIN = "login";
    public static final String OPER_LOGOUT = "logout";
    public static final String OPER_UPDATE_VERSION = "updateVersion";
    public static final String OPER_DOWNLOAD_URL = "androidDownload";
    public static final String OPER_DEVICE_DOWNLOAD_URL = "machineDownload";
    public static final String OPER_GET_PRELOADER_RECORDS = "getReChargeRecord";
    public static final String OPER_GET_ICCARD_RECORDs = "getICcardRecords";
    public static final String OPER_GET_CUSTOMER_RECORDS = "getCustomerRecords";

    /** =============================================
     * device
     * ============================================= */
    public static final String DEVICE_BASE_NAME = "RW001";

    /**
     * Card-operation states: READ_CARD is 0 and the others run 1 to 7, giving each state its own
     * value.
     */
    public static final int CARD_OPER_FINISHED = 1;
    public static final int CARD_OPER_BLUETOOTH_CONNECTED = 2;
    public static final int CARD_OPER_WRITE_CARD = 3;
    public static final int CARD_OPER_READ_CARD = 0;
    public static final int CARD_OPER_GET_DEVICEID_FAILED = 4;
    public static final int CARD_OPER_SCANNING = 5;
    public static final int CARD_OPER_STOP_SCAN = 6;
    public static final int CARD_OPER_DISCONNECTED = 7;


    //充值结果
    public static final int RECHARGE_RESULT_SUCC = 0;
    /**
     * Numeric recharge outcomes; the card-not-found case also has a string form,
     * RECHARGE_RESULT_WRONG_CARD_NUM, for results that arrive as text.
     */
    public static final int RECHARGE_RESULT_FAIL_WRONG_CRAD = 1; //卡号不存在
    public static final int RECHARGE_RESULT_FAIL_NORMAL = 2; //一般失败
    /**
     * DialogUtil.showErrorResultDialog matches this with equals, so only the exact text "9999"
     * selects the wrong-card-number message.
     */
    public static final String RECHARGE_RESULT_WRONG_CARD_NUM = "9999"; //卡号不存在

    //预充值结果
    public static final int PRECHARGE_RESULT_SUCC = 0;
    public static final int PRECHARGE_RESULT_FAIL = 1;
    /**
     * 2 is a third outcome, kept apart from plain success (0) and failure (1).
     */
    public static final int PRECHARGE_RESULT_SUCC_EMPTY = 2;

    //读取结果，分别是读取成功， 卡错误和一般失败
    public static final int READ_RESULT_SUCC = 0;
    public static final int READ_RESULT_FAIL_WRONG_CRAD = 1;
    public static final int READ_RESULT_FAIL_NORMAL = 2;

    public final static int AUTH_FINISHED = 0;

    public static final int READ_CUSTOM_ORDER_INFO = 0;
    public static final int READ_CARD_NUM_FINISHED = 11;


}
