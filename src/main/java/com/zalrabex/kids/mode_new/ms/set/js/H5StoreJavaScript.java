/*
 * A bridge that a WebView exposes to JavaScript: the page calls call with a command name from
 * BS_ARR, and that name sends a JSON or string payload to a payment SDK, to the store model's
 * dialog state, to the login screen or to Google Play billing. Every payment outcome goes to one
 * IPayListener as a numeric pay type, and cancel and error both count as a close. Payments that
 * finish through an activity result depend on mCurPay, which call sets before the host forwards
 * onActivityResult to confirmPayResult. callOpen and callOpenApp finish the host and null
 * mActivity, and clear drops all references; after either one, every JavaScript entry point does
 * nothing.
 */
package com.zalrabex.kids.mode_new.ms.set.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.zalrabex.baseframe.server.JsonUtil;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.googlepay.GooglePay;
import cn.zalrabex.payali.AliPay;
import cn.zalrabex.payali.DefaultAliPayListener;
import cn.zalrabex.paybase.DefaultGenericPayListener;
import cn.zalrabex.paybase.entity.PayServerDataBean;
import cn.zalrabex.payfortumo.FortumoPay;
import cn.zalrabex.payhw.HWPay;
import cn.zalrabex.paypal.PayPalPay;
import cn.zalrabex.paywx.DefaultWXPayListener;
import cn.zalrabex.paywx.WeiXinPay;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.set.model.WebStoreModel;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.HashMap;
import java.util.Map;

public class H5StoreJavaScript {
	public static final String 				TAG 			= H5StoreJavaScript.class.getName();
	
	/**
	 * call and confirmPayResult both index into this array, so its order matters: 2 is PayPal, 3
	 * Fortumo and 5 HuaweiPay. Reordering it changes the routing in both methods.
	 */
	private String[] 						BS_ARR 			= new String[]{"AliPay", "WXPay", "PayPal", "Fortumo", "Open", "HuaweiPay", "Dialog", "Login", "GooglePay"};
	
	private Activity 						mActivity;
	private WebStoreModel 					mWebStoreModel;
	private GooglePay 						mGooglePay;
	/**
	 * Only call writes this, so a page that calls callPayPal or callFortumo directly leaves it
	 * unchanged, and confirmPayResult then routes by whatever was last set through call.
	 */
	private String 							mCurPay;
	private IPayListener 					mPayListener;
	/**
	 * Becomes true the first time a PayPal payment starts and is never reset in this class.
	 */
	private boolean 						mDestroyPayPal = false;
	
	public H5StoreJavaScript(Activity aActivity, WebStoreModel aWebStoreModel) {
		mActivity 				= aActivity;
		mWebStoreModel 			= aWebStoreModel;
		// Each new bridge resets the model's JavaScript dialog state before the page can send a
		// Dialog command.
		mWebStoreModel.initJSDialogState();
	}
	
	public void setGooglePay (GooglePay aGooglePay) {
		mGooglePay = aGooglePay;
	}
	
	public void setPayListener (IPayListener aPayListener) {
		mPayListener = aPayListener;
	}
	
	/**
	 * The command match is an exact, case-sensitive equals against BS_ARR. A null or unknown bs
	 * does nothing, and so does every command once mActivity has been nulled by callOpen,
	 * callOpenApp or clear.
	 */
	@JavascriptInterface
	public void call(String bs, String jsonOrStr) {
		LogUtil.i(TAG, "-->> bs = " + bs);
		if (mActivity != null) {
			if (BS_ARR[0].equals(bs)) {
				mCurPay = bs;
				callAliPay(jsonOrStr);
			} else if (BS_ARR[1].equals(bs)) {
				mCurPay = bs;
				// If parsing returns null, no payment starts and the listener gets no callback at
				// all. The numeric timestamp is turned into a string by concatenation because
				// callWXPay takes strings.
				PayServerDataBean.RsaObjBean lRsaObjBean = JsonUtil.parse(jsonOrStr, PayServerDataBean.RsaObjBean.class);
				if (lRsaObjBean != null) {
					callWXPay(lRsaObjBean.getAppid(), lRsaObjBean.getPartnerid(), lRsaObjBean.getPrepayid(), lRsaObjBean.getNoncestr(), lRsaObjBean.getTimestamp() + "", lRsaObjBean.getSign());
				}
			} else if (BS_ARR[2].equals(bs)) {
				mCurPay = bs;
				PayServerDataBean.RsaObjBean lRsaObjBean = JsonUtil.parse(jsonOrStr, PayServerDataBean.RsaObjBean.class);
				if (lRsaObjBean != null) {
					callPayPal(lRsaObjBean.getClient_id(), lRsaObjBean.getAmount(), lRsaObjBean.getCurrency_code(), lRsaObjBean.getShort_description(), lRsaObjBean.getInvoice_number(), lRsaObjBean.getCustom());
				}
			} else if (BS_ARR[3].equals(bs)) {
				mCurPay = bs;
				PayServerDataBean.RsaObjBean lRsaObjBean = JsonUtil.parse(jsonOrStr, PayServerDataBean.RsaObjBean.class);
				if (lRsaObjBean != null) {
					callFortumo(lRsaObjBean.getService_id(), lRsaObjBean.getApp_secret(), lRsaObjBean.getDisplay_string(), lRsaObjBean.getProduct_name());
				}
			}  else if (BS_ARR[4].equals(bs)) {
				
			} else if (BS_ARR[5].equals(bs)) {
				mCurPay = bs;
				PayServerDataBean.RsaObjBean lRsaObjBean = JsonUtil.parse(jsonOrStr, PayServerDataBean.RsaObjBean.class);
				if (lRsaObjBean != null) {
					callHW(lRsaObjBean.getApplicationID(), lRsaObjBean.getMerchantId(), lRsaObjBean.getMerchantName(), lRsaObjBean.getAmount(), lRsaObjBean.getProductName(), lRsaObjBean.getProductDesc(), lRsaObjBean.getRequestId(), lRsaObjBean.getSdkChannel(), lRsaObjBean.getUrlVer() + "", lRsaObjBean.getUrl(),
							lRsaObjBean.getExtReserved(), lRsaObjBean.getServiceCatalog(), lRsaObjBean.getCountry(), lRsaObjBean.getCurrency());
				}
			} else if (BS_ARR[6].equals(bs)) {
				if (mWebStoreModel != null) {
					// The raw payload goes to the model unparsed.
					mWebStoreModel.setJSDialogState(jsonOrStr);
				}
			} else if (BS_ARR[7].equals(bs)) {
				if (mActivity != null) {
					// The raw payload is stored before the login activity starts with request code
					// 0, so the host sees the login result in its own onActivityResult.
					mWebStoreModel.setReLoginLoadInfo(jsonOrStr);
					mActivity.startActivityForResult(new Intent(mActivity, App.getInstance().getConfigAdapter().getLoginActivity()), 0);
				}
			} else if (BS_ARR[8].equals(bs)) {
				if (mActivity != null) {
					PayServerDataBean.RsaObjBean lRsaObjBean = JsonUtil.parse(jsonOrStr, PayServerDataBean.RsaObjBean.class);
					if (lRsaObjBean != null) {
						// This branch does not set mCurPay, so confirmPayResult never routes a
						// Google result. The outcome arrives only through the listener given in
						// callGoogle.
						callGoogle(lRsaObjBean.getProductId(), lRsaObjBean.getOrder_sn(), lRsaObjBean.getOrder_type()+"");
					}
				}
			}
		}
	}
	
	/**
	 * Meant to be fed from the host's onActivityResult. It returns false when mCurPay is null,
	 * AliPay or WXPay. For example, after call("PayPal", json), mCurPay is "PayPal" and the result
	 * goes to confirmPayPalPayResult. Huawei receives only resultCode.
	 */
	public boolean confirmPayResult(int requestCode, int resultCode,
			Intent data) {
		if (BS_ARR[2].equals(mCurPay)) {
			return confirmPayPalPayResult(requestCode, resultCode, data);
		} else if (BS_ARR[3].equals(mCurPay)) {
			return confirmFortumoPayResult(requestCode, resultCode, data);
		} else if (BS_ARR[5].equals(mCurPay)) {
			return confirmHWPayResult(resultCode);
		}
		return false;
	}
	
	@JavascriptInterface
	public void callHW (String appId, String userId, String merchantName, String amount, String productName, String productDesc, String requestId,  
			int sdkChannel, String urlVer, String url, String extReserved, String serviceCatalog, String country, String currency) {
		if (mActivity != null) {
			HWPay.getInstance().doHWPay(mActivity, appId, userId, merchantName, amount, productName, productDesc, requestId, sdkChannel, urlVer, url, extReserved, serviceCatalog, country, currency);
		}
	}
	
	@JavascriptInterface
	public void callGoogle (String productId, String orderSn, String orderType) {
		// Needs setGooglePay to have run first; without it the call silently does nothing.
		if (mActivity != null && mGooglePay != null) {
			mGooglePay.setParams(productId, orderSn, orderType + "", new DefaultGenericPayListener () {
				@Override
				public void onPaySuccess() {
					super.onPaySuccess();
					if (mPayListener != null) {
						// Pay type 3 is shared by Google, Huawei and Fortumo, so the listener
						// cannot tell these providers apart.
						mPayListener.onPaySuccess(3);
					}
				}

				@Override
				public void onPayCancel() {
					super.onPayCancel();
					if (mPayListener != null) {
						// Cancel and error both map to onPayClose, and the error code and message
						// are not passed on.
						mPayListener.onPayClose(3);
					}
				}

				@Override
				public void onPayError(int error_code, String message) {
					super.onPayError(error_code, message);
					if (mPayListener != null) {
						mPayListener.onPayClose(3);
					}
				}
			}).doPay();
		}
	}
	
	public boolean confirmHWPayResult(int resultCode) {
		// Returns whatever HWPay reports for resultCode, and dispatches that outcome to the
		// listener with pay type 3.
		return HWPay.getInstance().confirmPayResult(resultCode, new DefaultGenericPayListener() {

			@Override
			public void onPaySuccess() {
				super.onPaySuccess();
				if (mPayListener != null) {
					mPayListener.onPaySuccess(3);
				}
			}

			@Override
			public void onPayCancel() {
				super.onPayCancel();
				if (mPayListener != null) {
					mPayListener.onPayClose(3);
				}
			}

			@Override
			public void onPayError(int error_code, String message) {
				super.onPayError(error_code, message);
				if (mPayListener != null) {
					mPayListener.onPayClose(3);
				}
			}
			
		});
	}
	
	@JavascriptInterface
	public void callFortumo (String aServiceId, String aAppSecret, String aDisplayString,
            String aProductName) {
		if (mActivity != null) {
			// The launcher icon resource comes from the app's config adapter, not from the page.
			FortumoPay.getInstance().doFortumoPay(mActivity, App.getInstance().getConfigAdapter().getAppIconRes(), aServiceId, aAppSecret, aDisplayString, aProductName);
		}
	}
	
	public boolean confirmFortumoPayResult (int requestCode, int resultCode,
			Intent data) {
		return FortumoPay.getInstance().confirmPayResult(requestCode, resultCode, data, new DefaultGenericPayListener() {

			@Override
			public void onPaySuccess() {
				super.onPaySuccess();
				if (mPayListener != null) {
					mPayListener.onPaySuccess(3);
				}
			}

			@Override
			public void onPayCancel() {
				super.onPayCancel();
				if (mPayListener != null) {
					mPayListener.onPayClose(3);
				}
			}

			@Override
			public void onPayError(int error_code, String message) {
				super.onPayError(error_code, message);
				if (mPayListener != null) {
					mPayListener.onPayClose(3);
				}
			}
			
		});
		
	}
	
	@JavascriptInterface
	public void callPayPal (String clientID, String amount, String currencyCode, String shortDescription, String invoiceNumber, String custom) {
		if (mActivity != null) {
			// The flag is set before the SDK starts, so it is already true even if doPayPalPay
			// fails to start.
			mDestroyPayPal = true;
			PayPalPay.getInstance().doPayPalPay(mActivity, clientID, amount, currencyCode, shortDescription, invoiceNumber, custom);
		}
	}
	
	public boolean confirmPayPalPayResult (int requestCode, int resultCode, Intent data) {
		// PayPal reports pay type 2 for success and for close.
		return PayPalPay.getInstance().confirmPayResult(requestCode, resultCode, data, new DefaultGenericPayListener() {
			
			@Override
			public void onPaySuccess() {
				super.onPaySuccess();
				if (mPayListener != null) {
					mPayListener.onPaySuccess(2);
				}
			}

			@Override
			public void onPayCancel() {
				super.onPayCancel();
				if (mPayListener != null) {
					mPayListener.onPayClose(2);
				}
			}

			@Override
			public void onPayError(int error_code, String message) {
				super.onPayError(error_code, message);
				if (mPayListener != null) {
					mPayListener.onPayClose(2);
				}
			}
			
		});
	}
	
	@JavascriptInterface
	public void callWXPay (String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
		if (mActivity != null) {
			// WeChat outcomes come through this listener with pay type 1 rather than through
			// confirmPayResult.
			WeiXinPay.getInstance(mActivity).startWXPay(appId, partnerId, prepayId, nonceStr, timeStamp, sign, new DefaultWXPayListener() {

				@Override
				public void onPaySuccess() {
					super.onPaySuccess();
					if (mPayListener != null) {
						mPayListener.onPaySuccess(1);
					}
				}

				@Override
				public void onPayCancel() {
					super.onPayCancel();
					if (mPayListener != null) {
						mPayListener.onPayClose(1);
					}
				}

				@Override
				public void onPayError(int error_code, String message) {
					super.onPayError(error_code, message);
					if (mPayListener != null) {
						mPayListener.onPayClose(1);
					}
				}
				
			});
		}
	}
	
	@JavascriptInterface
	public void callAliPay(String payInfo) {
		if (mActivity != null) {
			// The payload is passed to AliPay unparsed, unlike the other providers, and outcomes
			// report pay type 0.
			new AliPay(mActivity, payInfo, new DefaultAliPayListener () {

				@Override
				public void onPaySuccess() {
					super.onPaySuccess();
					if (mPayListener != null) {
						mPayListener.onPaySuccess(0);
					}
				}

				@Override
				public void onPayCancel() {
					super.onPayCancel();
					if (mPayListener != null) {
						mPayListener.onPayClose(0);
					}
				}

				@Override
				public void onPayError(int aErrorCode, String aMessage) {
					super.onPayError(aErrorCode, aMessage);
					if (mPayListener != null) {
						mPayListener.onPayClose(0);
					}
				}
			}).doPay();
		}
	}
	
	public boolean isDestroyPayPal () {
		return mDestroyPayPal;
	}
	
	@JavascriptInterface
	/*
	 * type 资源类型
	 * ID   资源ID
	 */
	public void callOpen(String type, String id) {
		if (mActivity != null) {
			LogUtil.i(TAG, "----->>> type = "+type+", id = "+id);
			// The category must be stored first because removeBlacklist reads it back from
			// StaticObj. Swapping these steps would send the previous category with the request.
			StaticObj.setCategory_id(type);
			
			removeBlacklist(id);
			
			Intent intent = new Intent(mActivity, App.getInstance().getConfigAdapter().getChildActivity());
			intent.putExtra("data", id);
			mActivity.startActivity(intent);
			// After the host finishes, mActivity is nulled so that any later JavaScript call on
			// this bridge does nothing.
			mActivity.finish();
			mActivity = null;
		}
	}

	/**
	 * 调用H5跳转
	 * 
	 * @param type 跳转
	 * @param classifyID 分类ID
	 * @param itemID 项目ID
	 */
	@JavascriptInterface
	public void callOpenApp(String type, String classifyID, String itemID) {
		if (mActivity != null) {
			StaticObj.setCategory_id(type);
			
			removeBlacklist(itemID);
			
			Intent intent = new Intent(mActivity, App.getInstance().getConfigAdapter().getChildActivity());
			// The classify ID is what reaches the child activity as "data", while the item ID is
			// used only for the blacklist request.
			intent.putExtra("data", classifyID);
			mActivity.startActivity(intent);
			mActivity.finish();
			mActivity = null;
		}
	}
	
	private void removeBlacklist (String id) {
		Map<String, String> removeBlacklistParams = new HashMap<String, String>();
		// Keys come from ServerManagerConfig.DATA_PARAMS at indices 6 and 8, and the category is
		// read from StaticObj at send time.
		removeBlacklistParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
		removeBlacklistParams.put(ServerManagerConfig.DATA_PARAMS[8], id);
		
		// Request id 34 is sent with a DefaultCallback, so nothing here handles the response or
		// waits for it.
		ServerManagerPlus removeBlacklistPlus = new ServerManagerPlus(new ServerManagerPlus.DefaultCallback());
		removeBlacklistPlus.request(34, removeBlacklistParams);
	}
	
	/**
	 * After this, every JavaScript entry point does nothing and payment callbacks skip the
	 * listener. The confirm methods can still be called, but their outcomes reach no one.
	 */
	public void clear () {
		mActivity = null;
		mPayListener = null;
		mWebStoreModel = null;
		mGooglePay = null;
	}
	
	/**
	 * payType is 0 for AliPay, 1 for WeChat, 2 for PayPal and 3 for Google, Huawei and Fortumo.
	 * onPayClose covers both cancel and error.
	 */
	public static interface IPayListener {
		void onPaySuccess (final int payType);
		void onPayClose (final int payType);
	}
}
