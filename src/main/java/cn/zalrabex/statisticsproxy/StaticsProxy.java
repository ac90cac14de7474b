/*
 * Acts as one static front for three statistics backends (Sino, Umeng, Google). Two lists are
 * shared state: types that are configured and types that are initialized. The set*Config and put
 * methods fill the configured list, init() then starts each configured backend once, and every
 * event, screen or lifecycle call forwards only to initialized backends. So configuration must
 * come before init(), and anything sent before init() is silently dropped. Only the init methods
 * add to the initialized list, each after checking hasStatics, so initialized types are always
 * also configured.
 */
package cn.zalrabex.statisticsproxy;

import android.content.Context;
import android.text.TextUtils;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.googleanalytics.GoogleAnalyticsManager;
import cn.zalrabex.statistics.core.TcStatInterface;
import cn.zalrabex.statistics.util.StaticsConfig;
import cn.zalrabex.statisticsproxy.sino.SinoUpload;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * <strong>模块说明：</strong><br>
 * 统计代理, 统计方法调用的统一入口----代理类<br>
 * 1.创建并管理各类统计的调用方法<br>
 * 2.通过eclipse 用户自定义标记 快速定位 TAG_USAGE<br>
 * 
 * @see StaticsType
 * @see GoogleAnalyticsManager
 */
public class StaticsProxy {
	public static final String TAG = StaticsProxy.class.getName();

	/**
	 * Asset JSON file name passed to Sino at init. If it is null or empty, initForSino logs a
	 * failure and Sino stays uninitialized.
	 */
	private static String mJsonFileName;
	/**
	 * Boxed so that null can mean the Google tracker resource was never set, which initForGoogle
	 * checks.
	 */
	private static Integer mGlobalTrackerXmlResId;

	/**
	 * Configured backend types. putStaticsConfig keeps this list free of duplicates.
	 */
	private static List<StaticsType> mStaticsTypes = new ArrayList<StaticsType>();
	/**
	 * Backend types whose init has run. Every forwarding method checks this list, not the
	 * configured one.
	 */
	private static List<StaticsType> mInitializedStaticsTypes = new ArrayList<StaticsType>();

	/**
	 * 设置Sino配置, 调用该方法, 自动加入{@link StaticsType#SINO}
	 * 
	 * @param aJsonFileName
	 */
	// TAG_USAGE 使用方法以及初始化入口
	public static void setSinoConfig(String aJsonFileName) {
		// If Sino is already initialized, a new file name has no effect, because initForSino skips
		// types it has already marked.
		mJsonFileName = aJsonFileName;
		putStaticsConfig(StaticsType.SINO);
	}

	/**
	 * 设置Google配置, 调用该方法, 自动加入{@link StaticsType#GOOGLE}
	 * 
	 * @param aGlobalTrackerXmlResId
	 */
	// TAG_USAGE 使用方法以及初始化入口
	public static void setGoogleConfig(int aGlobalTrackerXmlResId) {
		mGlobalTrackerXmlResId = aGlobalTrackerXmlResId;
		putStaticsConfig(StaticsType.GOOGLE);
	}

	/**
	 * 设置统计类型配置(同时清空已初始化的配置)
	 * 
	 * @param aStaticsTypes
	 */
	public static void setStaticsConfig(StaticsType... aStaticsTypes) {
		// Clearing the initialized list as well means the next init() runs the SDK initialization
		// again for every type given here.
		mStaticsTypes.clear();
		mInitializedStaticsTypes.clear();
		// A null or empty vararg leaves no backends configured, so init() becomes a no-op.
		if (aStaticsTypes != null && aStaticsTypes.length > 0) {
			mStaticsTypes.addAll(Arrays.asList(aStaticsTypes));
		}
	}

	/**
	 * 添加统计类型配置(不影响已初始化的配置)
	 * 
	 * @param aStaticsType
	 */
	// TAG_USAGE 使用方法以及初始化入口
	public static void putStaticsConfig(StaticsType aStaticsType) {
		// Null types and types already configured are ignored, so repeated calls such as
		// setSinoConfig twice add SINO only once.
		if (aStaticsType != null && !hasStatics(aStaticsType)) {
			mStaticsTypes.add(aStaticsType);
		}
	}

	// TAG_USAGE 使用方法以及初始化入口
	public static void init() {
		// 顺序调整会影响最终初始化顺序
		initForSino();
		// Umeng needs no stored config here. Marking it initialized only turns on forwarding to
		// MobclickAgent.
		initForUmeng();
		initForGoogle();
	}

	public static void initForSino() {
		// The initialized check makes repeated init() calls no-ops for Sino.
		if (hasStatics(StaticsType.SINO) && !hasInitedStatics(StaticsType.SINO)) {
			if (TextUtils.isEmpty(mJsonFileName)) {
				LogUtil.i(TAG, "Sino\u521d\u59cb\u5316\u5931\u8d25, \u8bf7\u68c0\u67e5\u914d\u7f6e");
			} else {
				LogUtil.i(TAG, "Sino\u521d\u59cb\u5316");

				// The type is marked initialized before the SDK calls below run.
				putInitedStatics(StaticsType.SINO);
				// Copies the log output flag into the Sino debug switch before initialize runs, so
				// Sino logging follows the app's log setting.
				StaticsConfig.DEBUG = LogUtil.isOutShow;
				// 0、设置assets路径下的配置文件Json文件名
				TcStatInterface.initialize(FrameApp.getInstance(), mJsonFileName, new SinoUpload());
				// 设置测试策略：UPLOAD_POLICY_DEVELOPMENT, 上报间隔时间30s
				TcStatInterface.setUploadPolicy(TcStatInterface.UploadPolicy.UPLOAD_POLICY_DEVELOPMENT, 30);

			}
		}
	}

	public static void initForUmeng() {
		if (hasStatics(StaticsType.UMENG) && !hasInitedStatics(StaticsType.UMENG)) {
			LogUtil.i(TAG, "Umeng\u521d\u59cb\u5316");

			putInitedStatics(StaticsType.UMENG);
		}
	}

	public static void initForGoogle() {
		if (hasStatics(StaticsType.GOOGLE) && !hasInitedStatics(StaticsType.GOOGLE)) {
			// The boxed id being null means setGoogleConfig was never called.
			if (mGlobalTrackerXmlResId == null) {
				LogUtil.i(TAG, "Google\u521d\u59cb\u5316\u5931\u8d25, \u8bf7\u68c0\u67e5\u914d\u7f6e");
			} else {
				LogUtil.i(TAG, "Google\u521d\u59cb\u5316");

				putInitedStatics(StaticsType.GOOGLE);
				GoogleAnalyticsManager.getInstance().init(mGlobalTrackerXmlResId);
			}
		}
	}

	/**
	 * Each per-backend call checks its own initialized flag. The Google resume and pause calls
	 * only write a log line.
	 */
	public static void onResume(Context aContext) {
		onResumeForSino(aContext);
		onResumeForUmeng(aContext);
		onResumeForGoogle(aContext);
	}

	public static void onPause(Context aContext) {
		onPauseForSino(aContext);
		onPauseForUmeng(aContext);
		onPauseForGoogle(aContext);
	}

	/**
	 * 信息点
	 * 
	 * @param aPageID
	 * @param aActionID
	 */
	// TAG_USAGE
	public static void onEvent(String aPageID, String aActionID) {
		// Example: onEvent("12", "3") sends the event "12_3" to Sino and Umeng, and category
		// "page:12" with action "action:3" to Google.
		onEventForSinoAndUmeng(aPageID + StaticsBaseConstants.SEPARATOR + aActionID, null, null);
		onEventForGoogle("page:" + aPageID, "action:" + aActionID);
	}

	public static void onEventForSinoAndUmeng(String aEventName) {
		onEventForSinoAndUmeng(aEventName, null, null);
	}

	public static void onEventForSinoAndUmeng(String aEventName, String aKey, String aValue) {
		HashMap<String, String> lParams = null;
		// A map is built if either the key or the value is non-empty. For example, key "k" with a
		// null value gives {k=null}. When both are empty, the no-params path is used.
		if (!TextUtils.isEmpty(aKey) || !TextUtils.isEmpty(aValue)) {
			lParams = new HashMap<String, String>();
			lParams.put(aKey, aValue);
		}
		onEventForSinoAndUmeng(aEventName, lParams);
	}

	public static void onEventForSinoAndUmeng(String aEventName, HashMap<String, String> aParams) {
		// A null or empty map takes the plain event calls, so no empty parameter map is ever
		// passed to the SDKs.
		if (aParams == null || aParams.isEmpty()) {
			if (hasInitedStatics(StaticsType.SINO)) {
				TcStatInterface.onEvent(aEventName);
			}
			if (hasInitedStatics(StaticsType.UMENG)) {
				MobclickAgent.onEvent(FrameApp.getInstance(), aEventName);
			}
		} else {
			if (hasInitedStatics(StaticsType.SINO)) {
				TcStatInterface.onEvent(aEventName, aParams);
			}
			if (hasInitedStatics(StaticsType.UMENG)) {
				MobclickAgent.onEvent(FrameApp.getInstance(), aEventName, aParams);
			}
		}
	}

	/**
	 * Screen荧屏
	 * 
	 * @param aScreenName
	 */
	public static void onScreenForGoogle(String aScreenName) {
		// The screen is dropped unless Google was initialized.
		if (hasInitedStatics(StaticsType.GOOGLE)) {
			// 发Screen只针对google
			GoogleAnalyticsManager.getInstance().sendScreen(aScreenName);
		}
	}

	/**
	 * 事件
	 * 
	 * @param aCategory
	 * @param aAction
	 */
	public static void onEventForGoogle(String aCategory, String aAction) {
		if (hasInitedStatics(StaticsType.GOOGLE)) {
			// 发Event只针对google
			GoogleAnalyticsManager.getInstance().sendEvent(aCategory, aAction);
		}
	}

	// 设置Sino页面参数
	public static void setPageParamsForSino(HashMap<String, String> aDataMap) {
		// The page parameters are dropped unless Sino was initialized.
		if (hasInitedStatics(StaticsType.SINO)) {
			TcStatInterface.setPageParameter(aDataMap);
		}
	}

	// ############################# Inner methods #############################

	/**
	 * 是否包含该类型统计
	 * 
	 * @param aStaticsType
	 * @return
	 */
	public static boolean hasStatics(StaticsType aStaticsType) {
		// Returns false for a null type. This checks configuration only, not whether init ran.
		return mStaticsTypes != null && aStaticsType != null && mStaticsTypes.contains(aStaticsType);
	}

	/**
	 * 是否已经初始化该类型统计, 未满足{@link #hasStatics(StaticsType)}, 则肯定返回false
	 * 
	 * @param aStaticsType
	 * @return
	 */
	public static boolean hasInitedStatics(StaticsType aStaticsType) {
		return mInitializedStaticsTypes != null && aStaticsType != null
				&& mInitializedStaticsTypes.contains(aStaticsType);
	}

	private static void putInitedStatics(StaticsType aStaticsType) {
		// The contains check keeps each type in the initialized list at most once.
		if (aStaticsType != null && !hasInitedStatics(aStaticsType)) {
			mInitializedStaticsTypes.add(aStaticsType);
		}
	}

	// TAG_USAGE 如下输出日志可见初始化情况
	public static void onResumeForSino(Context aContext) {
		// The page start recorded here pairs with recordPageEnd in onPauseForSino, so resume and
		// pause must be called in matching pairs.
		if (hasInitedStatics(StaticsType.SINO)) {
			LogUtil.i(TAG, "onResumeForSino \u6267\u884c");
			// SinoAngel统计
			TcStatInterface.recordPageStart(aContext);
		}
	}

	public static void onResumeForUmeng(Context aContext) {
		if (hasInitedStatics(StaticsType.UMENG)) {
			LogUtil.i(TAG, "onResumeForUmeng \u6267\u884c");
			// UMENG统计
			MobclickAgent.onResume(aContext);
		}
	}

	public static void onResumeForGoogle(Context aContext) {
		if (hasInitedStatics(StaticsType.GOOGLE)) {
			LogUtil.i(TAG, "onResumeForGoogle \u6267\u884c");
		}
	}

	public static void onPauseForSino(Context aContext) {
		if (hasInitedStatics(StaticsType.SINO)) {
			LogUtil.i(TAG, "onPauseForSino \u6267\u884c");
			// SinoAngel统计
			TcStatInterface.recordPageEnd();
		}
	}

	public static void onPauseForUmeng(Context aContext) {
		if (hasInitedStatics(StaticsType.UMENG)) {
			LogUtil.i(TAG, "onPauseForUmeng \u6267\u884c");
			// Umeng统计
			MobclickAgent.onPause(aContext);
		}
	}

	public static void onPauseForGoogle(Context aContext) {
		if (hasInitedStatics(StaticsType.GOOGLE)) {
			LogUtil.i(TAG, "onPauseForGoogle \u6267\u884c");
		}
	}
}
