/*
 * Gathers the app's server endpoints, action names, action strings and validation patterns as
 * compile-time constants. Absolute endpoints carry their own host, while most values are bare
 * action names with no host or path. Some names share a value: CHECKVCODE and CHECK_VCODE,
 * RESETPASSWORD and RESET_PASSWORD, and RES and URL_RES.
 */
package com.dalberix.client.launcher.controller.data;

import android.os.Environment;

public interface Constants {

	/**
	 * IP and IP1 are full endpoints that differ only in their last path segment.
	 */
	public static final String IP = "http://api.service.example/v1/common/ComServer";
	public static final String IP1 = "http://api.service.example/v1/common/ComServerG";

   	public static final String RES = "http://album.service.example";
   	/**
   	 * Ends with a slash so a relative name can be appended directly; it is the only https base
   	 * here.
   	 */
   	public static final String BASE_IP = "https://api.service.example/v1/";
	/**
	 * Ends with the query key, so the phone number is appended directly; GET_CODE names the same
	 * action without a host.
	 */
	public static final String GETCODE = BASE_IP + "Vcode/Sms?Phone=";//获得验证码
	public static final String UPLOAD = "http://api.service.example/Controllers/uploadFile.ashx";// 上传
	/**
	 * From here on the values are bare action names, not URLs, except for the insurance and
	 * help-page addresses below.
	 */
	public static final String GET_CODE = "Vcode/Sms";//获得验证码
	public static final String LOGIN = "YxLogin/Master";//登录
	public static final String REGIST = "Register/Master";//注册
	public static final String ISEXIT="UserExist";//用户手机号是否存在
	public static final String LOGIN_OUT="UserLogout";//注销
	public static final String ADD_TIME="NewAddTime1";//新增终端
	public static final String GET_SYSTEM_TIME="GetSystemTime";//获取系统时间
	public static final String FEED_BACK="AddFeedBack";//意见反馈(pcid,反馈内容)
	public static final String ADDMEMO="AddMemo";//添加备忘录
	public static final String EDITMEMO="EditMemo";//修改备忘录
	public static final String DELMEMO="DelMemo";//删除备忘录
	public static final String GETMEMOLIST="GetMemoList";//获取备忘录列表
	public static final String ADDGALLERYCATEGORY="AddGalleryCategory";//添加相册
	public static final String GETGALLERYCATEGORYLIST="GetGalleryCategoryList";//获取文件夹列表
	public static final String EDITGALLERYCATEGORY="EditGalleryCategory";//修改相册
	public static final String DELGALLERYCATEGORY = "DelGalleryCategory";//删除相册
	public static final String ADDGALLERYFILE="AddGalleryFile";//添加相册资源
	public static final String GETGALLERYFILELISTBYTYPE = "GetGalleryFileListByType";//获取视频列表
	public static final String GETGALLERYFILELIST = "GetGalleryFileList";//获取图片列表
	public static final String DELGALLERYFILE = "DelGalleryFile";//删除资源列表
	public static final String MOVEGALLERYFILE = "MoveGalleryFile";//移动相册到某个文件夹下面
	public static final String GET_DISTRICT_LIST = "GetRegionListByName";//根据名字获取城市列表
	public static final String GET_COUPON_LIST = "GetCoupon";//获取优惠券列表
	public static final String GET_ORDER_STATE = "GetOrder";//获取订单开通状态
   	public static final String CONFIRM_ORDER = "AddOrders";//确认订购
   	public static final String NEW_CONFIRM_ORDER = "NewAddOrders";//确认订购(手机)
	public static final String GET_ORDER_DETILE = "GetOrderInfoList";//获取订单信息
	public static final String GET_ORDER_LIST = "GetOrdersList";//获取订单列表
	public static final String GET_SCREEN_LIST = "GetScreenList";//获取机构列表
	/**
	 * These insurance and help entries are full URLs on other hosts, not bare action names.
	 */
	public static final String UPDATE_INSURANCE = "http://imei.service.example/BaoXiao/GetState";//获取保险状态
	public static final String INSURANCE = "http://imei.service.example/BaoXiao/AddBaoXiaoInfo";//提交保险
	public static final String BAOXIAN="http://app.service.example/baoxian";//保险说明
	public static final String BAOZHANG="http://app.service.example/baoxian/bxtk.html";//报账说明
	public static final String GET_SCREEN_CONFIG = "GetScreenConfig";//获取配置信息
	public static final String GET_SYSTEM_TIME1 = "NewGetSystemTime";//获取系统时间(手机)
	public static final String SEARCH = "GetSearchScreenList";//根据条件搜索机构（name uid)
	public static final String SETKEYDAUGHTER = "SetKeyDaughter";//设置服务按钮
	public static final String SETKEYSON = "SetKeySon";//设置服务按钮
	public static final String SETKEYSOS = "SetKeySOS";//设置服务按钮

	public static final String New_Del_All_TimeCar = "NewDelAllTimeCar";
	public static final String GET_SCREEN_HOLD_TIME = "GetScreenHoldTime";
	public static final String GET_SCREEN_HOLD_TIME_SECONDS = "GetTimesInfo";
	public static final String BINDSLAVE = "BindSlave";//主监护绑定从监护
	public static final String GETSLAVELIST = "GetSlaveList";//根据字段查询从设备
	public static final String GETSLAVEBINDLIST = "GetSlaveBindList";//从监护设备绑定者列表
	public static final String UNBINDSLAVE = "UnBindSlave";//主监护解绑从监护
	/**
	 * Starts with a slash so it can be appended to a directory path that has no trailing slash.
	 */
	public static final String NOMEDIA = "/.nomedia";
	public static final String GETSLAVELOCATION = "GetSlaveLocation";//获取从监护位置
	public static final String CHECKVCODE = "CheckVcode";//校验验证码
	public static final String IS_CONTINE_PAY = "IsPay";
	public static final String RESETPASSWORD = "ResetPassword";
	/**
	 * Full-width currency sign used as a prefix for prices.
	 */
	public static final String RMB = "￥";
	/**
	 * Evaluated once, when the interface is first loaded: the external storage root plus a fixed
	 * folder ending in a slash, so file names can be appended.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bigscreen/";

	 //检验手机号
	public static final String iSPhone = "^((1[346-9][0-9])|(15[^4,\\D]))\\d{8}$";
	 //检验身份证号
	public static final String isCarId = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$|^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";
	
	public static final String GET_NOTICE = "GetNotice";
	
	 //相册URL
	public static final String URL_RES = "http://album.service.example";
	public static final String CHECK_VCODE = "CheckVcode";
	public static final String RESET_PASSWORD = "ResetPassword";//更改密码
	// 主监护设备信息
	public static final String MASTERUSERINFO = "MasterUserInfo";
	// 修改信息
	public static final String MODIFY_IMG = "UpdateUserPhoto";
	// 启动、禁用电子围栏
	public static final String MASTERENABLEELECTRONICFENCE = "MasterEnableElectronicFence";
		// 查询电子围栏信息
		public static final String MASTERGETELECTRONICFENCE= "MasterGetElectronicFence";
	// 查询电子围栏围栏信息
	public static final String MASTERGETELECTRONICFENCELINES= "MasterGetElectronicFenceLines";
	public static final String MASTERADDGALLERYFILE = "MasterAddGalleryFile";
	// 获取联系人信息
	public static final String MASTERGETCONTACTSLIST= "MasterGetContactsList";
	// 保存电子围栏
	public static final String MASTEREDITELECTRONICFENCE = "MasterEditElectronicFence";
	public static final String MASTEREDITELECTRONICFENCELINES = "MasterEditElectronicFenceLines";
	// 电子围栏区域人员信息
	public static final String MASTERELECTRONICFENCELOCATIONLIST = "MasterElectronicfenceLocationList";
	// 从监护管理
	public static final String MASTEREDITSLAVEUSERINFO = "MasterEditSlaveUserInfo";
	// 发送和接收命令
	public static final String MASTERGETSLAVEKEY = "MasterGetSlaveKey";

	public static final int ScreenWidth = 0;
	public static final int ScreenHeigh = 0;

	/**
	 * Action strings in the app's own dotted namespace; senders and receivers must use these exact
	 * values.
	 */
	public static final String ACTION_CALL_TIME = "com.dalberix.call_time";

	public static final int TYPE_PUSH_UP_SERVER = 20;
	public static final String ACTION_DIAL_STATE = "com.dalberix.dial.state";
	public static final String ACTION_CALL_BACK = "com.dalberix.callback";

	public static final String ACTION_ANSWER = "com.dalberix.answer";

	public static final String PARAS = "PARAS";
	public static final String FUNC = "FUNC";


	public static final long LOOP_SECONDS = 8000;
	
}
