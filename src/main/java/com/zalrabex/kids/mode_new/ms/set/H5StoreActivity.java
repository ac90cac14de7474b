/*
 * Hosts a web store page in a WebView and connects the page's scripts to in-app payment through an
 * H5StoreJavaScript bridge. checkFlow picks the address first: the "web_url" extra, or API.API2
 * when that extra is empty. onCreateAfter then builds the views and bridge and loads that address,
 * adding session, language, channel and intent-derived query parameters. Payment callbacks and
 * WebStoreModel observer updates post messages to mHandler, which reloads the page or hides the
 * back/close buttons while the model reports a script dialog. mHistoryUrlList records each loaded
 * address alongside the WebView's own history so that back presses can step back through it.
 */
package com.zalrabex.kids.mode_new.ms.set;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalrabex.baseframe.frame.IObserver;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LanguageUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.baseframe.utils.SystemUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.googlepay.GooglePay;
import cn.zalrabex.paypal.PayPalPay;
import cn.zalrabex.statisticsproxy.StaticsProxy;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.set.js.H5StoreJavaScript;
import com.zalrabex.kids.mode_new.ms.set.model.WebStoreModel;
import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;
import com.zalrabex.kids.mode_new.ms.util.WebViewUtil;
import com.zalrabex.kids.mode_new.ms.widget.WebViewStore;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class H5StoreActivity extends BaseFragmentActivity implements H5StoreJavaScript.IPayListener, View.OnClickListener, IObserver {
  public static final String TAG = H5StoreActivity.class.getName();

  /** html 加载错误 */
  private boolean mLoadError = false;

  /** 加载的url */
  private String mUrl;

  /** 购买后的返回方式，为1时关闭页面后跳转到子页面 */
  private int mBuyReturnState = 0;

  /** 是否为google平台 */
  private Boolean mIsGoogle;

  /** 加载的地址要带的参数 */
  private Map<String, String> mLoadParams;

  /** 前面跳转过来的intent名字 分类id */
  public static final String PARAM_CATEGORY_ID = "CategoryId";
  /** 前面跳转过来的intent名字 目的id */
  public static final String PARAM_TARGET_ID = "TargetId";
  /** 前面跳转过来的intent名字 目的类型 */
  public static final String PARAM_TARGET_TYPE = "TargetType";
  /** 前面跳转过来的intent名字 是否是课程 */
  public static final String PARAM_IS_COURSE = "IsCourse";
  /** 前面跳转过来的intent名字 商品的语言ID */
  public static final String PARAM_ITEM_LANG_ID = "ItemLangId";
  /** 前面跳转过来的intent名字 购买后的返回方式 */
  public static final String PARAM_BUY_RETURN = "BuyReturn";

  /** 关闭加载页面 */
  private static final int MSG_DISMISS_LOADING = 0;
  /** 支付结束后重新加载页面 */
  private static final int MSG_RELOAD = 1;
  /**
   * Posted from update when the model notifies; it shows or hides the back and close buttons
   * according to the model's dialog flag.
   */
  private static final int MSG_JS_DIALOG_CHANGE = 2;


  /** 商店交互的model */
  private WebStoreModel mWebStoreModel;

  /** 返回 */
  private View mBackView;

  /** 关闭 */
  private View mCloseView;

  /** UI线程的 Handler */
  private Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_DISMISS_LOADING:
          DialogUtils.dismissProgressDialog();
          break;
        case MSG_RELOAD:
          // Resets the model's script-dialog state before reloading, the same step onBackPressed
          // takes before a reload.
          mWebStoreModel.initJSDialogState();
          mWebView.reload();
          break;
        case MSG_JS_DIALOG_CHANGE:
          // mWebStoreModel exists before initView assigns the two views, so a notification
          // arriving in between must not touch null views.
          if (mWebStoreModel != null && mBackView != null && mCloseView != null) {
            boolean lShowDialog = mWebStoreModel.isDisplayJSDialog();
            mBackView.setVisibility(lShowDialog ? View.GONE : View.VISIBLE);
            mCloseView.setVisibility(lShowDialog ? View.GONE : View.VISIBLE);
          }
          break;
        default:
          break;
      }
      return false;
    }
  });

  /** 触摸监听，加载失败后点击页面时返回上一页 */
  private View.OnTouchListener mDisableScrollTouchListener;
  private WebViewStore mWebView;

  @Override
  protected void checkFlow() {
    // If both the extra and API.API2 are empty, the flow is stopped and the activity finishes
    // without calling super, so nothing is loaded.
    String lUrl = getIntent().getStringExtra("web_url");

    if (TextUtils.isEmpty(lUrl)) {
      lUrl = API.API2;
    }
    if (TextUtils.isEmpty(lUrl)) {
      stopFlow();
      finish();
    } else {
      // mUrl also serves as the host reference that both shouldOverrideUrlLoading variants compare
      // against.
      mUrl = lUrl;
      super.checkFlow();
    }
  }

  @Override
  protected int getLayoutID() {
    return R.layout.activity_h5_store;
  }

  @Override
  protected void onCreateAfter() {
    super.onCreateAfter();
    mWebStoreModel = new WebStoreModel();
    mWebStoreModel.addObserver(this);
    // The spinner stays up until the page first becomes visible, or until an error dismisses it.
    DialogUtils.showProgressDialog(this, "");
    initView();
    mBuyReturnState = getIntent().getIntExtra(PARAM_BUY_RETURN, 0);
    // Must exist before loadUrl, which appends the first entry to it.
    mHistoryUrlList = new LinkedList<String>();
    loadUrl(mUrl);
  }

  @Override
  protected void onChildrenStart() {
    super.onChildrenStart();
    if (mIsGoogle == null) {
      mIsGoogle = "GooglePlay".equals(SystemUtil.getUmengChannel());
    }
    if (mIsGoogle) {
      // The GooglePay instance is created only once per activity and handed to the bridge only if
      // initView has already built the bridge; onChildrenDestroy releases it.
      if (mGooglePay == null) {
        mGooglePay = new GooglePay(this);
        mGooglePay.onActivityStart();
        if (mH5StoreJavaScript != null) {
          mH5StoreJavaScript.setGooglePay(mGooglePay);
        }
      }
    }
  }

  @Override
  protected void onChildrenResume() {
    super.onChildrenResume();
    StaticsProxy.onScreenForGoogle("商店界面");
  }

  private void initView() {
    mBackView = findViewById(R.id.iv_back);
    mCloseView = findViewById(R.id.iv_close);
    mBackView.setOnClickListener(this);
    mCloseView.setOnClickListener(this);
    mWebView = (WebViewStore) findViewById(R.id.wv_store);

    WebSettings lSettings = mWebView.getSettings();

    lSettings.setUseWideViewPort(true); // 设置webview推荐使用的窗口，使html界面自适应屏幕
    lSettings.setLoadWithOverviewMode(true);// 设置webview加载的页面的模式
    lSettings.setJavaScriptEnabled(true);
    lSettings.setAllowFileAccess(false);
    lSettings.setDefaultTextEncodingName("UTF-8");
    lSettings.setBuiltInZoomControls(false);
    lSettings.setDomStorageEnabled(true);
    lSettings.setDatabaseEnabled(true);
    lSettings.setAppCacheEnabled(true);
    lSettings.setLoadWithOverviewMode(true);
    // Pages always come from the network rather than the cache, including the reload that follows
    // a payment.
    lSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    mWebView.setWebStoreModel(mWebStoreModel);
    mWebView.setWebViewClient(mWebViewClient);
    mH5StoreJavaScript = new H5StoreJavaScript(this, mWebStoreModel);
    mH5StoreJavaScript.setPayListener(this);
    // Page scripts reach the bridge as the global object "Android".
    mWebView.addJavascriptInterface(mH5StoreJavaScript, "Android");
    initDisableScrollTouchListener();
    mWebView.setOnTouchListener(mDisableScrollTouchListener);
  }

  private void initDisableScrollTouchListener() {
    if (mDisableScrollTouchListener == null) {
      // A touch whose total movement stays under this dimension on both axes counts as a tap
      // rather than a scroll.
      final float lWebViewClickRange = getResources().getDimension(R.dimen.sw360_5dp);
      mDisableScrollTouchListener = new View.OnTouchListener() {
        private float mDownX, mDownY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              mDownX = event.getRawX();
              mDownY = event.getRawY();
              break;
            case MotionEvent.ACTION_UP:
              // Example with a 10px range: a press at (100,200) released at (103,202) counts as a
              // tap, so after an error with the network up the flag is cleared and the WebView
              // goes back one entry; a release 30px away is ignored.
              if (mLoadError && Math.abs(event.getRawX() - mDownX) < lWebViewClickRange && Math.abs(event.getRawY() - mDownY) < lWebViewClickRange
              && !NetUtil.isNetworkNotConnected()) {
                mLoadError = false;
                mWebView.goBackOrForward(-1);
              }
              break;
            default:
              break;
          }
          // Returning false leaves normal scrolling and clicking to the WebView.
          return false;
        }
      };
    }
  }

  private void loadUrl(String aUrl) {
    // The parameters are attached to the address only when aUrl equals API.API2; any other address
    // loads unchanged, but the map is still rebuilt for the close and back handlers.
    mLoadParams = new HashMap<String, String>();
    if (UserManager.getInstance().getUserInfo() != null) {
      mLoadParams.put("session_key", UserManager.getInstance().getUserInfo().getSession_key());
    }
    mLoadParams.put("lang_id", "" + LanguageUtil.getLanguageType());
    mLoadParams.put("app_name", SystemUtil.getMetaValue("sino_api_flag"));
    mLoadParams.put("channel_id", SystemUtil.getUmengChannelID());
    mLoadParams.put("channel_num", SystemUtil.getUmengChannel());
    mLoadParams.put("version", SystemUtil.getMetaValue("sino_api_version"));

    // Each intent extra is copied under its query name only when non-empty, so missing extras add
    // no key.
    addIntentParamToMap(mLoadParams, PARAM_CATEGORY_ID, "Modal_cat");
    addIntentParamToMap(mLoadParams, PARAM_TARGET_TYPE, "Modal_type");
    addIntentParamToMap(mLoadParams, PARAM_TARGET_ID, "Modal_id");
    addIntentParamToMap(mLoadParams, PARAM_IS_COURSE, "is_course");
    addIntentParamToMap(mLoadParams, PARAM_ITEM_LANG_ID, "item_lang_id");

    String url;
    if (API.API2.equals(aUrl)) {
      url = API.getURL(aUrl, mLoadParams);
    } else {
      url = aUrl;
    }
    mHistoryUrlList.add(url);
    mWebView.loadUrl(url);
    // 日志中不输出 session_key
    Map<String, String> lLogParams = new HashMap<String, String>(mLoadParams);
    lLogParams.remove("session_key");
    LogUtil.i(TAG, "-------------->>>> load lParams = " + lLogParams);
    LogUtil.i(TAG, "-------------->>>> load mHistoryUrlList = " + mHistoryUrlList.size());
  }

  private void addIntentParamToMap(Map<String, String> aParams, String aIntentName, String aAddName) {
    String lParam = getIntent().getStringExtra(aIntentName);
    if (!TextUtils.isEmpty(lParam)) {
      aParams.put(aAddName, lParam);
    }
  }

  @Override
  protected void onChildrenDestroy() {
    super.onChildrenDestroy();
    // The PayPal service is stopped only when the bridge reports it should be; the bridge is
    // cleared before the WebView is destroyed.
    if (mH5StoreJavaScript.isDestroyPayPal()) {
      PayPalPay.getInstance().stopPayPalService(this);
    }
    if (mGooglePay != null) {
      mGooglePay.destroy();
      mGooglePay = null;
    }
    mH5StoreJavaScript.clear();
    mWebView.destroy();
    if (mWebStoreModel != null) {
      mWebStoreModel.removeObserver(this);
    }
  }

  @Override
  protected void onChildrenPause() {
    super.onChildrenPause();
    // WebView timers are process-wide, so pausing here affects every WebView in the app until
    // onPostResume resumes them.
    mWebView.pauseTimers();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    if (mWebView != null) {
      mWebView.resumeTimers();
    }
  }

  @Override
  protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 100 rebuilds the address with the new session key, the model's re-login info and
    // the query string from API.getURL minus its first character, then restarts this activity with
    // that address as "web_url".
    if (resultCode == 100) { // 重新登录后重新打开页面
      Map<String, String> lLoadParams = new HashMap<String, String>();
      lLoadParams.put("session_key", UserManager.getInstance().getUserInfo().getSession_key());
      lLoadParams.put("lang_id", "" + LanguageUtil.getLanguageType());
      lLoadParams.put("app_name", SystemUtil.getMetaValue("sino_api_flag"));
      lLoadParams.put("channel_id", SystemUtil.getUmengChannelID());
      lLoadParams.put("channel_num", SystemUtil.getUmengChannel());
      lLoadParams.put("version", SystemUtil.getMetaValue("sino_api_version"));
      String lUrl = API.API2 + mWebStoreModel.getReLoginLoadInfo() + API.getURL("", lLoadParams).substring(1);
      finish();
      Intent intent = getIntent();
      intent.putExtra("web_url", lUrl);
      startActivity(intent);
    } else {
      if (mWebView != null) {
        // Other results go to the bridge first; only results it does not confirm fall through to
        // the base class.
        if (!mH5StoreJavaScript.confirmPayResult(requestCode, resultCode, data)) {
          super.onChildrenActivityResult(requestCode, resultCode, data);
        }
      }
    }

  }

  @Override
  public void onPaySuccess(int aType) {
    // Success and close both reload through mHandler, so the reload runs on the thread that
    // created the handler rather than the caller's.
    mHandler.sendEmptyMessage(MSG_RELOAD);
  }

  @Override
  public void onPayClose(int aType) {
    mHandler.sendEmptyMessage(MSG_RELOAD);
  }

  private WebViewClient mWebViewClient = new WebViewClient() {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // No spinner is shown while the error state is active.
      if (!mLoadError) {
        DialogUtils.showProgressDialog(H5StoreActivity.this, "");
      }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
      super.onPageCommitVisible(view, url);
      mHandler.sendEmptyMessage(MSG_DISMISS_LOADING);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      DialogUtils.dismissProgressDialog();
      mLoadError = true;
      WebViewUtil.showErrorPage(view, errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      // Loading a store "Detail/" resource while offline shows the no-network notice; the load
      // itself continues.
      if (url != null && url.startsWith(API.API2 + "Detail/")) {
        if (NetUtil.isNetworkNotConnected()) {
          InfoUtil.showNoNet();
        }
      }
      super.onLoadResource(view, url);
    }

    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      String lUrl = request.getUrl().toString();
      // Only the store's own site opens here, where the page reaches the pay bridge; other sites and schemes do not.
      if (lUrl != null && TextUtils.equals(Uri.parse(mUrl).getHost(), request.getUrl().getHost())) {
        // Returning true in every case means the WebView never navigates on its own: same-host
        // links are loaded explicitly and recorded, and all others are dropped; the log omits the
        // query so the session key is not printed.
        mHistoryUrlList.add(lUrl);
        view.loadUrl(lUrl);
        LogUtil.i(TAG, "-------------->>>> shouldOverrideUrlLoading lUrl = " + lUrl.split("\\?")[0] + ", mHistoryUrlList = " + mHistoryUrlList.size());
      }
      return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Callback for platforms without the request-based variant, applying the same host rule.
      if (url != null && TextUtils.equals(Uri.parse(mUrl).getHost(), Uri.parse(url).getHost())) {
        mHistoryUrlList.add(url);
        view.loadUrl(url);
        LogUtil.i(TAG, "-------------->>>> old shouldOverrideUrlLoading url = " + url.split("\\?")[0] + ", mHistoryUrlList = " + mHistoryUrlList.size());
      }
      return true;
    }
  };

  private H5StoreJavaScript mH5StoreJavaScript;

  @Override
  public void onClick(View view) {
    int lId = view.getId();
    if (lId == R.id.iv_back) {
      onBackPressed();
    } else if (lId == R.id.iv_close) {
      // With BuyReturn set to 1, closing stores the category and opens the configured child
      // activity with the target id as "data" before finishing.
      if (mBuyReturnState == 1) {
        StaticObj.setCategory_id(mLoadParams.get("Modal_cat"));
        Intent intent = new Intent(this, App.getInstance().getConfigAdapter().getChildActivity());
        intent.putExtra("data", mLoadParams.get("Modal_id"));
        startActivity(intent);
      }
      finish();
    }
  }

  private LinkedList<String> mHistoryUrlList;

  @Override
  public void onBackPressed() {
    if (mWebView == null)
      super.onBackPressed();
    // A visible progress dialog absorbs the back press; the do/while(false) block lets each later
    // case exit with break.
    boolean lHandleBack = DialogUtils.dismissProgressDialog();
    do {
      if (lHandleBack)
        break;
      MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
      // When resetting the dialog state returns true, the page is reloaded instead of navigating
      // back.
      if (mWebStoreModel.initJSDialogState()) {
        mWebView.reload();
        break;
      }
      // Offline or with no WebView history, the activity is left, opening the child activity first
      // when BuyReturn is 1; otherwise the last recorded address is dropped and the WebView steps
      // back one entry.
      if (NetUtil.isNetworkNotConnected() || !mWebView.canGoBack()) {
        if (mBuyReturnState == 1) {
          StaticObj.setCategory_id(mLoadParams.get("Modal_cat"));
          Intent intent = new Intent(this, App.getInstance().getConfigAdapter().getChildActivity());
          intent.putExtra("data", mLoadParams.get("Modal_id"));
          startActivity(intent);
          finish();
        } else {
          super.onBackPressed();
        }
      } else {
        mHistoryUrlList.removeLast();
        mWebView.goBackOrForward(-1);
        LogUtil.i(TAG, "-------------->>>> goBack  mHistoryUrlList = " + mHistoryUrlList.size());
      }
    } while (false);
  }

  private GooglePay mGooglePay;

  @Override
  public void update(Object aObject) {
    // Only notifications from the store model change the buttons; other observed objects are
    // ignored.
    if (aObject instanceof WebStoreModel) {
      mHandler.sendEmptyMessage(MSG_JS_DIALOG_CHANGE);
    }
  }
}
