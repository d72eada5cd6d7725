/*
 * Holds the shared request vocabulary for the app's HTTP layer: base URLs, the FUNC and PARAS
 * form-field names, the function names the common server dispatches on, and a few validation
 * patterns and paths. Every field of an interface is implicitly public static final, so classes
 * such as HttpUtils implement it and use these names unqualified, and each value is fixed once the
 * interface is initialised. Most strings here are sent verbatim as the FUNC field by
 * HttpUtils.doPost, so editing one changes which server function a request reaches.
 */
package com.brisavik.muji.httputils;

import android.os.Environment;

public interface HttpConstants {

    /**
     * Form-field names for the two-field envelope HttpUtils.doPost sends: FUNC carries one of the
     * function-name constants below, PARAS the JSON text of that function's arguments.
     */
    public static final String FUNC = "FUNC";
    public static final String PARAS = "PARAS";
    public static final String ISEXIT = "UserExist" ;
    String REGIST = "Register/Master" ;
    String LOGIN = "YxLogin/Master" ;
    /**
     * Evaluated once, when the interface is initialised, from the external storage root plus a
     * bigscreen folder; it ends in a slash so a file name can be appended directly.
     */
    String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/bigscreen/" ;
    /**
     * Accepts exactly 11 digits beginning with 1: either a second digit of 3, 4 or 6 to 9 followed
     * by any digit, or the prefix 15 followed by any digit except 4, and then eight more digits.
     */
    String iSPhone = "^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$" ;
    /**
     * Two alternatives: a 15-digit form and an 18-character form, each containing a two-digit
     * month group capped at 12 and a day group capped at 31 before a three-digit run; only the
     * 18-character form may end in X.
     */
    String isCarId = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$|^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$" ;
    public static final String LOGIN_OUT = "UserLogout";
    public static final String BINDSLAVE = "BindSlave";
    String SETKEYSON = "SetKeySon";
    String SETKEYDAUGHTER = "SetKeyDaughter";
    String SETKEYSOS = "SetKeySOS";
    public static final String UNBINDSLAVE = "UnBindSlave";
    public static final String GETSLAVELOCATION = "GetSlaveLocation";
    public static final String MASTEREDITELECTRONICFENCELINES = "MasterEditElectronicFenceLines";
    public static final String MASTEREDITSLAVEUSERINFO = "MasterEditSlaveUserInfo";
    public static final String GETSLAVEBINDLIST = "GetSlaveBindList";
    public static final String MASTERGETSLAVEKEY = "MasterGetSlaveKey";
    public static final String ADDMEMO = "AddMemo";
    public static final String EDITMEMO = "EditMemo";
    public static final String GETMEMOLIST = "GetMemoList";
    public static final String DELMEMO = "DelMemo";
    public static final String DELGALLERYFILE = "DelGalleryFile";
    public static final String MOVEGALLERYFILE = "MoveGalleryFile";
    public static final String MASTEREDITELECTRONICFENCE = "MasterEditElectronicFence";
    public static final String MASTERELECTRONICFENCELOCATIONLIST = "MasterElectronicfenceLocationList";
    public static final String MASTERGETELECTRONICFENCELINES = "MasterGetElectronicFenceLines";
    public static final String GETSLAVELIST = "GetSlaveList";
    public static final String MASTERENABLEELECTRONICFENCE = "MasterEnableElectronicFence";
    public static final String MASTERGETELECTRONICFENCE = "MasterGetElectronicFence";
    public static final String MASTERUSERINFO = "MasterUserInfo";
    public static final String DELGALLERYCATEGORY = "DelGalleryCategory";
    public static final String EDITGALLERYCATEGORY = "EditGalleryCategory";
    public static final String GETGALLERYFILELIST = "GetGalleryFileList";
    public static final String GETGALLERYFILELISTBYTYPE = "GetGalleryFileListByType";
    public static final String GETGALLERYCATEGORYLIST = "GetGalleryCategoryList";
    public static final String ADDGALLERYCATEGORY = "AddGalleryCategory";
    public static final String ADDGALLERYFILE = "AddGalleryFile";
    public static final String MASTERADDGALLERYFILE = "MasterAddGalleryFile";
    String ADD_TIME = "NewAddTime1" ;
    String New_Del_All_TimeCar = "NewDelAllTimeCar" ;
    public static final String MASTERGETCONTACTSLIST = "MasterGetContactsList";
    String NOMEDIA = "/.nomedia";
    /**
     * IP, IP1, GETCODE and the login and register URLs are all built by concatenating onto this
     * base, so it must keep its trailing slash; the upload, insurance and album addresses are
     * separate hosts.
     */
    String BASE_IP = "https://api.service.example/v1/" ; // 基本请求网址
    String IP = BASE_IP+"common/ComServer" ; // 请求网址 公共服务器
    /**
     * HttpUtils sends only CHECKVCODE and RESETPASSWORD to this endpoint; every other doPost call
     * goes to IP.
     */
    String IP1 = BASE_IP+"common/ComServerG" ; // 验证码和重置密码的网址
    /**
     * URL_RES and RES hold the same string.
     */
    String URL_RES = "http://album.service.example";
    String CONFIRM_ORDER = "AddOrders";
    String NEW_CONFIRM_ORDER = "NewAddOrders";
    String GET_SYSTEM_TIME = "GetSystemTime";
    String GET_SYSTEM_TIME1 = "NewGetSystemTime";
    String IS_CONTINE_PAY = "IsPay";
    String GET_ORDER_LIST = "GetOrdersList";
    String GET_ORDER_STATE = "GetOrder";
    String GET_ORDER_DETILE = "GetOrderInfoList";
    String GET_SCREEN_CONFIG = "GetScreenConfig";
    String GET_SCREEN_LIST = "GetScreenList";
    String SEARCH = "GetSearchScreenList";
    String GET_SCREEN_HOLD_TIME = "GetScreenHoldTime";
    String GET_SCREEN_HOLD_TIME_SECONDS = "GetTimesInfo";
    String GET_DISTRICT_LIST = "GetRegionListByName";
    public static final String CHECK_VCODE = "CheckVcode";
    String RESET_PASSWORD = "ResetPassword" ;
    String MODIFY_IMG = "UpdateUserPhoto" ;
    String FEED_BACK = "AddFeedBack" ;
    /**
     * 8*1000 evaluates to 8000.
     */
    public static final long LOOP_SECONDS = 8*1000;
    String GET_COUPON_LIST = "GetCoupon";
    String GET_NOTICE = "GetNotice";
    /**
     * Ends with a query key and an equals sign, so whatever phone number is appended becomes the
     * value of Phone.
     */
    String GETCODE = BASE_IP+"Vcode/Sms?Phone=" ;
    String RMB = "\uffe5";
    String GET_CODE = "Vcode/Sms";

    public static final String UPDATE_INSURANCE = "http://imei.service.example/BaoXiao/GetState"; //报销审核
    String BAOXIAN = "http://app.service.example/baoxian"; //保险说明
    String BAOZHANG = "http://app.service.example/baoxian/bxtk.html"; //保章说明
    String INSURANCE = "http://imei.service.example/BaoXiao/AddBaoXiaoInfo"; //保单提交
    String RES = "http://album.service.example"; //图片地址



    /**
     * Same strings as CHECK_VCODE and RESET_PASSWORD above; HttpUtils uses these two spellings.
     */
    public static final String CHECKVCODE = "CheckVcode";
    public static final String RESETPASSWORD = "ResetPassword";
    String UPLOAD = "http://api.service.example/Controllers/uploadFile.ashx";
    public static final String ACTION_CALL_BACK = "com.dalberix.callback";
    public static final String ACTION_ANSWER = "com.dalberix.answer";
    public static final String ACTION_DIAL_STATE = "com.dalberix.dial.state";
    public static final String ACTION_CALL_TIME = "com.dalberix.call_time";
    public static final int TYPE_PUSH_UP_SERVER = 0x14;
    /**
     * Being interface fields, these are implicitly static final constants, so they stay 0 and
     * cannot be assigned at runtime.
     */
    int ScreenWidth = 0;
    int ScreenHeigh = 0;
}
