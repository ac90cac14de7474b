package cn.zalrabex.umeng;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** 第三方登陆和分享管理类
 */
public class ThirdLoginManager {

	/* Sina */ 
	// API链接
	public static final String SINA_USER_INFO_API = "https://api.weibo.com/2/users/show.json";
	// 用户Id在返回结果中的参数名
	public static final String SINA_RESULT_PARAM_UID = "uid";
	// accessToken在返回结果中的参数名
	public static final String SINA_RESULT_PARAM_ACCESS_TOKEN = "accessToken";
	// accessToken在GET请求中的参数名
	public static final String SINA_API_PARAM_ACCESS_TOKEN = "access_token";
	
	/* WX */
	// API链接
	public static final String WX_USER_INFO_API = "https://api.weixin.qq.com/sns/userinfo";
	// 用户OpenId在返回结果中的参数名
	public static final String WX_RESULT_PARAM_OPENID = "openid";
	
	/* QQ */
	public static final String QQ_USER_INFO_API = "https://openmobile.qq.com/user/get_simple_userinfo";
	
	/* FB */
	// API链接
	public static final String FACEBOOK_USER_INFO_API = "https://graph.facebook.com/me";
	// 用户ID在返回结果中的参数名
	public static final String FACEBOOK_RESULT_PARAM_UID = "uid";
	// accessToken在返回结果中的参数名
	public static final String FACEBOOK_RESULT_PARAM_ACCESS_TOKEN = "accessToken";
	// accessToken在GET请求中的参数名
	public static final String FACEBOOK_API_PARAM_ACCESS_TOKEN = "access_token";
	// fields在GET请求中的参数名
	public static final String FACEBOOK_API_PARAM_FIELDS = "fields";
	//FB接口url参数默认值(逗号分割)
	public static final String FACEBOOK_API_PARAM_FIELDS_DEFAULT_VALUES = "name,picture";
	//bean类支持动态参数定义(运行时替换)
	public static final String FACEBOOK_DYNAMIC_PARAM_UID = "{USER_ID}";
	//bean类支持动态参数定义(运行时替换)
	public static final String FACEBOOK_SPARE_PICTURE_URL = "http://graph.facebook.com/"+FACEBOOK_DYNAMIC_PARAM_UID+"/picture";

	
	/* TW */
	// 用户ID在返回结果中的参数名
	public static final String TWITTER_RESULT_PARAM_UID = "uid";
	// 用户名在返回结果中的参数名
	public static final String TWITTER_RESULT_PARAM_NAME = "name";
	// 头像URL在返回结果中的参数名
	public static final String TWITTER_RESULT_PARAM_ICONURL = "iconurl";
	
	/**
	 * 初始化新浪微博
	 * @param aKey
	 * @param aSecret
	 * @param aRedirectUrl
	 */
	// TAG_USAGE 登录分享应用
	public static void initSina(String aKey, String aSecret, String aRedirectUrl) {
		// Stores the Sina key, secret and redirect address in PlatformConfig. Call this before
		// oauthSina.
		PlatformConfig.setSinaWeibo(aKey, aSecret, aRedirectUrl);
	}

	/**
	 * 授权新浪微博
	 * @param aActivity
	 * @param aListener
	 */
	// TAG_USAGE 登录分享应用
	public static void oauthSina(Activity aActivity, UMAuthListener aListener) {
		// The outcome reaches aListener only if the Activity forwards onActivityResult through
		// verificationResult.
		UMShareAPI.get(aActivity).doOauthVerify(aActivity, SHARE_MEDIA.SINA, aListener);
	}
	
	/**
	 * 初始化微信
	 * @param aID
	 * @param aSecret
	 */
	// TAG_USAGE 登录分享应用
	public static void initWX(String aID, String aSecret) {
		// Stores the WeChat id and secret in PlatformConfig. Call this before oauthWX.
		PlatformConfig.setWeixin(aID, aSecret);
	}

	/**
	 * 授权微信
	 * @param aActivity
	 * @param aListener
	 */
	// TAG_USAGE 登录分享应用
	public static void oauthWX(Activity aActivity, UMAuthListener aListener) {
		UMShareAPI.get(aActivity).doOauthVerify(aActivity, SHARE_MEDIA.WEIXIN, aListener);
	}
	
	/**
	 * 初始化QQ
	 * @param aID
	 * @param aKey
	 */
	// TAG_USAGE 登录分享应用
	public static void initQQ(String aID, String aKey) {
		// Stores the QQ id and key in PlatformConfig. Call this before oauthQQ.
		PlatformConfig.setQQZone(aID, aKey);
	}

	/**
	 * 授权QQ
	 * @param aActivity
	 * @param aListener
	 */
	// TAG_USAGE 登录分享应用
	public static void oauthQQ(Activity aActivity, UMAuthListener aListener) {
		UMShareAPI.get(aActivity).doOauthVerify(aActivity, SHARE_MEDIA.QQ, aListener);
	}
	
	/**
	 * 授权facebook
	 * @param aActivity
	 * @param aListener
	 */
	// TAG_USAGE 登录分享应用
	public static void oauthFB(Activity aActivity, UMAuthListener aListener) {
		// Facebook has no init method in this class. Its user details are read with the FACEBOOK_*
		// parameter names, with "fields" defaulting to "name,picture".
		UMShareAPI.get(aActivity).doOauthVerify(aActivity, SHARE_MEDIA.FACEBOOK, aListener);
	}
	
	/**
	 * 初始化Twitter
	 * @param aKey
	 * @param aSecret
	 */
	// TAG_USAGE 登录分享应用
	public static void initTW(String aKey, String aSecret) {
		// Stores the Twitter key and secret in PlatformConfig. Call this before oauthTW.
		PlatformConfig.setTwitter(aKey, aSecret);
	}
	
	/**
	 * 授权Twitter
	 * @param aActivity
	 * @param aListener
	 */
	// TAG_USAGE 登录分享应用
	public static void oauthTW(Activity aActivity, UMAuthListener aListener) {
		// The result map is read with the TWITTER_* keys "uid", "name" and "iconurl".
		UMShareAPI.get(aActivity).doOauthVerify(aActivity, SHARE_MEDIA.TWITTER, aListener);
	}
	
	/**
	 * 在Activity中实现第三方验证结果的回调
	 * @param aActivity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	// TAG_USAGE 登录分享应用
	public static void verificationResult(Activity aActivity, int requestCode, int resultCode, Intent data){
		// Call this from the Activity's onActivityResult so UMShareAPI can pass the authorization
		// outcome to the listener given to an oauth method.
		UMShareAPI.get(aActivity).onActivityResult(requestCode, resultCode, data);
	}
}
