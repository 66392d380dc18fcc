/*
 * Gathers the program's shared constants in one class: string keys and action names whose values
 * mostly repeat their own names, integer codes in small groups, and a handful of public static
 * fields that are not final. The final String and primitive fields are compile-time constants, so
 * other classes copy their values when compiled and must be rebuilt after a value here changes.
 * The non-final fields are ordinary process-wide state: any code may reassign them, and each
 * starts again from its initializer whenever the class is loaded afresh.
 */
package com.galtenex.plus.config;

public class Constants {

    /**
     * Private, so only this class can read it; its value 1 also equals SHOW_LOADING_PROGRESS and
     * START_ENROLL_FACE.
     */
    private static final int MSG_ERROR = 1;

    /**
     * As a final boolean constant, an if test on it is resolved at compile time, so code guarded
     * by it stays compiled in while it is true.
     */
    public static final boolean DEBUG_BOOL = true;

    public static final String VERSION = "VERSION";

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

    public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

    public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";

    public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

    public static final String XMPP_HOST = "XMPP_HOST";

    public static final String XMPP_HOST_SET = "XMPP_HOST_SET";

    public static final String XMPP_PORT = "XMPP_PORT";

    public static final String XMPP_USERNAME = "XMPP_USERNAME";

    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

    public static final String API_KEY = "API_KEY";

    public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.token.SHOW_NOTIFICATION.EJABBERD";

    public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.token.NOTIFICATION_CLICKED";

    public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.token.NOTIFICATION_CLEARED";

    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

    public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";

    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

    public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

    public static final String SHARED_PREFERENCE_NAME = "client_preferences";

    public static final String PUSH_MESSAGE = "push_message";

    /**
     * Four consecutive codes, 1 to 4; the same numbers reappear in other groups below
     * (START_ENROLL_FACE is 1, VERIFY_FACE_SUCCESSFULLY is 2), so a receiver that takes codes from
     * more than one group cannot tell them apart by value alone.
     */
    public static final int SHOW_LOADING_PROGRESS = 1;
    public static final int SHOW_EXCEPTION = 2;
    public static final int UPDATE_UI = 3;
    public static final int SHOW_LOADING = 4;

    /**
     * These codes do not follow the order of the steps: the start codes are 1 and 1002, while the
     * success codes are 1001 and 2.
     */
    public static final int START_ENROLL_FACE = 1;
    public static final int ENROLL_FACE_SUCCESSFULLY = 1001;
    public static final int VERIFY_FACE_SUCCESSFULLY = 2;
    public static final int START_VERIFY_FACE = 1002;

    public static final String TOTP = "TOTP";
    public static final String OCRA = "OCRA";

    public static final String FACE = "Face";
    public static final String VOICE = "Vocie";
    public static final String FINGER = "Finger";
    public static final String PIN = "Pin";

    /**
     * Holds the word refused rather than any time span, so code that compares against it matches
     * that text.
     */
    public static final String TIME_OUT = "refused";
    public static final String STATE_CODE = "state_code";
    public static final String IS_CANCEL = "is_cancel";

    /**
     * 用户信息展示方式
     */
    public static final String LIST_OR_GRID = "list_or_grid";
    /**
     * These are the two values stored under LIST_OR_GRID; any other stored number fits neither.
     */
    public static final int LIST = 0;
    public static final int GRID = 1;

    public static final String EASY_LOGIN_RESULT_FRAGMENT = "com.galtenex.easy.login.result.fragment";

    public static final String EASY_LOGIN_RESULT_ACTIVITY = "com.galtenex.easy.login.result.activity";

    public static final String EASY_LOGIN = "com.galtenex.easy.login";
    public static final String SSL_URL_TO_DISTRUST = "SSL_URL_TO_DISTRUST";

    public static final String TRAN_CONFIRM_INFO = "com.galtenex.easy.tran.comfirm.info";
    public static final String TRAN_CONFIRM_RESUT = "com.galtenex.easy.tran.comfirm.result";


    /**
     * These flags are mutable and start false; as shared static state, a value set in one place
     * stays visible everywhere until it is reset or the process ends.
     */
    public static boolean RESET_PASS = false;

    public static boolean LOGIN_AFTER_RESET_PASS = false;

    public static boolean LOGIN_AFTER_REGISTER = false;

    public static boolean RESET_GESTUREPASSWORD = false;

    public static final String PIN_ACT = "verifyPin";

    /**
     * Numbered 0 to 4 in the same order as the type strings HMACTYPE to SHA256TYPE further down,
     * so for example code 3 lines up with sm4.
     */
    public static final int HMAC_PASSWORD = 0;
    public static final int SM_PASSWORD = 1;
    public static final int SM3_PASSWORD = 2;
    public static final int SM4_PASSWORD = 3;
    public static final int SHA256_PASSWORD = 4;

    /**
     * Not final, so callers do not inline it and it can be changed at run time; 256 is the AES key
     * size in bits.
     */
    public static int AES256 = 256;

    public static final String PASSWORD_HASH = "password_hash";
    public static final String ACTIVATE_TIMES = "activate_times";
    public static final String PASSWORD_ENCYPYT = "password_encrpyt";


    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
    public static final String DEVICE_NAME = "device_name";

    public static final String DEFAULT_TYPE = "default_type";
    public static final String OTHER_TYPE = "other_type";


    /*全局变量*/
    public static final String BROADCAST_LOCKPWDMAXNUM = "BROADCAST_LOCKPWDMAXNUM";//输密错锁屏
    public static final String BROADCAST_STARTLOCKPWDMAXNUM = "BROADCAST_STARTLOCKPWDMAXNUM";
    public static final String BROADCAST_RESTARLIVENESS = "BROADCAST_RESTARLIVENESS";//防刷脸


    /*easyconnect*/
    public  static final String ENROLL_FACE = "enrollFace";
    public  static final String VERIFY_FACE = "verifyFace";
    public  static final String START_REAUTHEN = "showprogreszsToReAuthen";
    public  static final String TRANREAUTHEN = "TRANREAUTHEN";

    public  static final int GETREAUTHENTICATIONINFO = 0;

    public static final String START_USERLISTACTIVITY = "START_USERLISTACTIVITY";
    public static final String EXPIRETOKEM_DEL_MSG = "EXPIRETOKEM_DEL_MSG";
    public static final String HARD_PKI_FRAGMENT_LOGIN_SUCCESSFUL = "HARD_PKI_FRAGMENT_LOGIN_SUCCESSFUL";
    public static final String STAR_TTOKENINFOFRAGMENT = "STAR_TTOKENINFOFRAGMENT";

    public static final String EXPIRETOKEN_USERLIST_SHOW_USERLISTDELDIALOG = "EXPIRETOKEN_USERLIST_SHOW_USERLISTDELDIALOG";

    public static final String TRANSACTION_SUCCESSFUL_MSG = "TRANSACTION_SUCCESSFUL_MSG";

    /**
     * PKI_CONNECT (3) and REQUEST_PKI_HARDWARE_OPEN_BULE (2) sit outside the 13 to 18 run used by
     * the other hardware request and result codes, and 2 and 3 also equal SHOW_EXCEPTION and
     * UPDATE_UI.
     */
    public static final int PKI_CONNECT = 3;
    public static final int REQUEST_PKI_HARDWARE_OPEN_BULE = 2;
    public static final int REQUEST_PKI_HARDWARE_CERT_DOWNLOAD = 13;
    public static final int REQUEST_PKI_HARDWARE_CERT_LOGIN = 14;
    public static final int REQUEST_PKI_HARDWARE_CERT_TRANS = 15;
    public static final int REQUEST_PKI_HARDWARE_MODIFY_PIN = 16;
    public static final int REQUEST_PKI_HARDWARE_DELETE = 17;
    public static final int RESULT_PKI_HARDWARE_DELETE_SUCCESSFUL = 18;

    /**
     * The dialog and input codes run from 222 to 226, well apart from the small codes above.
     */
    public static final int SCAN_BTN = 233333;
    public static final int SHOW_PROGRESS_DIALOG = 222;
    public static final int DISMISS_PROGRESS_DIALOG = 223;

    public static final int CLOSED_INPUT = 224;
    public static final int OPEN_INPUT = 225;
    public static final int NOTSUPPORT_DIALOG = 226;

    public static final int LIVENESSSUCCESS = 100001;
    public static final int REFUSED = 20001;


    public static final String DOWNLOAD_HTTPS_CERT_REFUSED = "DOWNLOAD_HTTPS_CERT_REFUSED";

    //软证书签到成功
    public static final String TRANSACTIONCON_SUCCESSFUL = "TRANSACTIONCON_SUCCESSFUL";

    /**
     * The server address is fixed in the build, so pointing elsewhere means changing this value
     * and recompiling every class that uses it.
     */
    public static final String SSLCertPath = "http://server.example:8082/YESsafeToken3Server/download?act=getCerts";

    public static final String HOST = "172.16.10.187";//IP地址

    /**
     * A result code kept as a String, so it is compared as text, not as an int.
     */
    public static final String RE_AUTHENTICATION_USERID_NOT_EXIST = "4001";

    public static final String RE_AUTHENTICATION_RESULT_NULL = "RE_AUTHENTICATION_RESULT_NULL";

    public static final String HMACTYPE = "hmac";
    public static final String SMTYPE = "sm";
    public static final String SM3TYPE = "sm3";
    public static final String SM4TYPE = "sm4";
    public static final String SHA256TYPE = "SHA256";
    public static final String ALGORITHM = "algorithm";
    /**
     * 0 equals HMAC_PASSWORD, so this default selects the hmac entry.
     */
    public static final int ALGORITHM_TYPE = 0;
    public static final String URL = "url";

    public static final String LOGIN_SUCCESS = "com.galtenex.vccard.LoginSuccessAction";
    public static final String RE_CAMARA = "com.galtenex.re.camare";

    public static final String OTPAUTH = "otpauth";

    public static String TOKENDOWNINGSUCC = "TOKENDOWNINGSUCC";

    /**
     * The face result codes are Strings and not final; "1001" and "1002" look like
     * ENROLL_FACE_SUCCESSFULLY and START_VERIFY_FACE, but as text they never equal those ints
     * without a conversion.
     */
    public static String FACE_RESULT_CODE_SUCCESS = "0";
    public static String FACE_RESULT_CODE_FACE_WRONG = "1001";
    public static String FACE_RESULT_CODE_VERIFY_WRONG = "1002";
    public static String FACE_RESULT_CODE_TYPE_NOT_SUPPORT = "1003";
    public static String FACE_RESULT_CODE_OTHERS = "1000";


    public static final int SSL_UPDATE_SUCCESS = 20010;

    /**
     * Not final, so each read goes to the field at run time and a reassignment anywhere affects
     * every later reader.
     */
    public static String MX_PUSH_TOKEN_SHAREDPREFS = "MX_PUSH_TOKEN_SHAREDPREFS";
    public static String MX_PUSH_APPKEY_SHAREDPREFS = "MX_PUSH_APPKEY_SHAREDPREFS";
    public static String MX_PUSH_START_SERVICE_BROADCAST = "MX_PUSH_START_SERVICE_BROADCAST";
    public static String MX_PUSH_REGISTER_SPORT_SHAREDPREFS = "MX_PUSH_REGISTER_SPORT_SHAREDPREFS";

    public static final String HARD_PKI_INFO = "com.galtenex.easy.hard_pki_info";
    public static final String HARD_PKI_LOGIN_INFO = "com.galtenex.easy.hard_pki_login";
    public static final String HARD_PKI_TRAN_INFO = "com.galtenex.easy.hard_pki_tran_info";
    public static final String HARD_PKI_LOGIN_RESULT = "com.galtenex.easy.hard_pki_result";
    public static final String HARD_PKI_TRAN_GET_CERT = "com.galtenex.easy.hard_pki_tran_get_cert";


    public static final String NONSUPPORT_GCM = "NONSUPPORT_GCM";
    public static final String NONSUPPORT_GCM_BROADCAST = "NONSUPPORT_GCM_BROADCAST";


    public static String BROADCAST_SOFT_PKI_DOWNLOAD = "BROADCAST_SOFT_PKI_DOWNLOAD";
    /**
     * Each pair only holds true and false; because they are not final, they can be reassigned at
     * run time, after which a comparison against them changes meaning.
     */
    public static boolean BROADCAST_SOFT_PKI_DOWNLOADSUCCESS = true;
    public static boolean BROADCAST_SOFT_PKI_DOWNLOADFAILED = false;


    public static String BROADCAST_HARD_PKI_DOWNLOAD = "BROADCAST_HARD_PKI_DOWNLOAD";
    public static boolean BROADCAST_HARD_PKI_DOWNLOADSUCCESS = true;
    public static boolean BROADCAST_HARD_PKI_DOWNLOADFAILED = false;

}
