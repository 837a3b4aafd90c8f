/*
 * Holds, as string constants, the server addresses the client calls, plus a few fixed identifiers.
 * Nearly every address is HOST with a path appended. HOST is read once from the medical.host
 * system property when the class is initialised, and every derived constant is fixed at that
 * moment. So the property must be set before any constant here is first touched; changing it later
 * has no effect. The version-update address and the literal identifiers do not depend on HOST.
 */
package com.obsaren.medical.http;

/**
 * URL配置
 **/
public class HttpApiUtils {

	// 服务器地址：系统属性 medical.host 可改指别的服务器（如本机的替代服务器）
	public static final String HOST = System.getProperty("medical.host", "http://203.0.113.10:8076");

	/**
	 * Absolute literal, so it keeps pointing at the same update server whatever medical.host is
	 * set to; only the constants built from HOST move.
	 */
	public static final String GETBanben = "http://up.appupdate.example/Home/GetApp";// 获取版本更新
	public static final String RETRIEVE = HOST + "/Api/Doctor/FindPassword"; // 找回密码
	public static final String LOGIN = HOST + "/Api/Doctor/Login"; // 登录
	public static final String REGISTER = HOST + "/Api/Doctor/Register"; // 注册
	/**
	 * REGISTER_SEND_MSG and SEND_RERIEVE_SMS_CODE build the identical URL from separate
	 * expressions, so editing one path leaves the other unchanged.
	 */
	public static final String REGISTER_SEND_MSG = HOST + "/Api/Sms/SendSMS"; // 发送短信验证码
	public static final String SEND_RERIEVE_SMS_CODE = HOST + "/Api/Sms/SendSMS"; // 发送短信验证码
	public static final String USER_UPDATA = HOST + "/Api/Doctor/GetDoctor";// 获取用户信息

	/** 用户详情修改保存 **/
	public static final String Save_User = HOST + "/Api/Doctor/UpadateDoctor";// 修改用户信息

	/** 基础信息开始 **/
	public static final String GetTcbBasics = HOST + "/Api/TcbBasic/GetTcbBasics";// 获取基础信息数据
	/**
	 * 报警
	 */
	public static final String GetTcbDangers = HOST
			+ "/Api/TcbBasic/GetTcbDangers";// 报警
	public static final String UPMonitoringResults = HOST
			+ "/Api/Material/Save";// 上传监测结果
	public static final String UPMonitoringResultsList = HOST
			+ "/Api/Material/UoloadMaterial";// 批量上传监测结果
	public static final String GET_PAT_TOKEN = HOST + "/Api/RongCloud/GetToken";// 获取融云用户
	public static final String GET_DOCTOR_MATERIALS = HOST // 医生获取关联患者信息
			+ "/Api/Material/GetDoctorMaterials";
	public static final String GET_USER_MATERIALS = HOST
			+ "/Api/Material/GetUserMaterials";// 获取某个用户的所有数据
	public static final String GET_ARTICLES = HOST + "/Api/Cloud/GetArticles";// 获取文章列表

	/** 三级联动 **/
	public static final String informationId = "a351310e6dfa41c3a2a45af6392dc5d0"; // 三级联动---信息发布
	/**
	 * These identifiers are plain literals, not joined to HOST, so redirecting medical.host to
	 * another server leaves them unchanged.
	 */
	public static final String industryId = "49b0243d7297479a8da7430f8123b1e8"; // 三级联动---行业资讯
	public static final String newsId = "2192258893f24f95ac9f1903e846160a"; // 三级联动---健康资讯

	/**
	 * 三级联动--列表
	 **/
	public static final String GET_ARTICLE = HOST
			+ "/Api/Article/GetArticle";// 获取三级联动文章列表
	
	public static final String GetStartImgs = HOST
			+ "/Api/AppStart/GetStartImgs";// 安卓获取启动页

	/** 广告 **/
	public static final String BANNER = HOST
			+ "/Api/Cloud/GetBanners";
	
	/** 咨询价格商品 **/
	public static final String PayConfirmation_GetUser = HOST
			+ "/Api/Cloud/GetOrderDefault";
	
	/** 上传文件 **/
	public static final String USER_UPLOAD_IMG_FILE = HOST
			+ "/Api/Upload/UploadFile";
	
	/**
	 * USER_HOST is simply HOST, so the two addresses built from it also follow medical.host.
	 */
	private static final String USER_HOST = HOST;
	/**发送app安装信息**/
	public static final String Upload_MobileInfo = USER_HOST + "/Api/Cloud/SaveAccountInstall";

	/** 上传图片 **/
	public static final String USER_UPLOAD_IMG_URL = USER_HOST + "/Account/SaveAccountAvatar";

	/** 添加好友 **/
	public static final String ADD_ACCOUNT_FRIEND = HOST+ "/Api/KeFuFriend/SaveFriend";
	/** 获取会员好友信息 **/
	public static final String GET_ACCOUNT_FRIENDS = HOST + "/Api/KeFuFriend/GetFriend";

	/**推送相关**/
	public static final String Get_Message=HOST+"/Api/Cloud/GetMessages";//获取消息列表
	public static final String SAVE_PUSH_KEY = HOST+"/Api/Cloud/SavePushKey";//上传推送唯一KEY
	public static final String IS_SWITCH=HOST+"/Api/Cloud/IsSwitch";
	public static final String SWITCH_PUSH=HOST+"/Api/Cloud/SwitchPush";
	public static final String GetArticles = HOST
			+ "/Api/Article/GetArticles";// 获取五种数据中最新的一篇
	/**
	 * A literal kept apart from every URL here; nothing in this class combines it with GETBanben.
	 */
	public static final String APPID_STRING ="YOUR_APP_ID";//版本更新接口使用的APP ID
}
