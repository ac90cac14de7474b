/*
 * Shows the current card's cartoon episodes in a three-column grid and drives the download menu
 * for them. A card with server id 0 lists locally downloaded category "50" items whose files still
 * exist. Other cards are fetched from the server, or read from the cached detail list when
 * offline. Both loaders attach matching DownData records and then post to mHandler, which builds
 * the adapter and menu unless the activity is finishing. The menu has two states held in
 * mSelectState: the download icon toggles it, and select, start and pause act only in state 1. The
 * public callbacks repaint the menu from adapter state.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.DBUtilsT;
import cn.zalrabex.db.DataFormatConvert;
import cn.zalrabex.db.DetailListRootData;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;

import pl.droidsonroids.gif.GifImageView;

public class CartoonActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Log tag, used when the network result cannot be processed.
	 */
	public static final String TAG = CartoonActivity.class.getName();
	/**
	 * Message codes for mHandler: refresh builds the grid, net error shows the retry prompt, and
	 * both hide the loading gif.
	 */
	private static final int MSG_WHAT_REFRESH_VIEW = 0;
	private static final int MSG_WHAT_NET_ERROR = 1;
	private ImageView mBackView, mInfoView;
	private TextView mTitleView;
	private RecyclerView mRecyclerView;
	private CartoonAdapter mAdapter;
	/**
	 * Replaced wholesale by getNativeData but appended to by getNetData, so it must be cleared
	 * before a refetch.
	 */
	private List<CoreDataBean.DataBean> mDataList = new ArrayList<CoreDataBean.DataBean>();
	private GifImageView mLoadingGifView;
	/**
	 * Server id of the card last requested from the network; stays "" after an offline load, so a
	 * later start with network counts as a card change and refetches.
	 */
	private String mCardID = "";
	// 菜单部分
	private View mMenuLL, mMenuSelectLL, mMenuStartLL, mMenuPauseLL;
	private TextView mMenuSelectTV;
	private ImageView mMenuSelectView, mMenuStartView, mMenuPauseView, mMenuDownloadView;
	/**
	 * Row 0 holds the four select-button images, row 1 start, row 2 pause and row 3 download;
	 * column 0 of rows 1 and 3 is the look used when start or download cannot act.
	 */
	private int[][] mMenuIcons = { { R.mipmap.detail_list_menu_select_all_available, R.mipmap.detail_list_menu_select_all_disabled, R.mipmap.detail_list_menu_select_null_available, R.mipmap.detail_list_menu_select_null_disabled },
			{ R.mipmap.detail_list_menu_start_disabled, R.drawable.detail_list_menu_start_selector_bg }, { R.mipmap.detail_list_menu_pause_disabled, R.drawable.detail_list_menu_pause_selector_bg },
			{ R.mipmap.detail_list_menu_download_disabled, R.mipmap.detail_list_menu_download_available, R.mipmap.detail_list_menu_download_used } };
	/**
	 * 0 means plain browsing with the menu bar hidden, 1 means download selection with the bar
	 * shown; it is copied into the adapter on every change.
	 */
	private int mSelectState = 0;
	/**
	 * Set in initEvent; onChildrenDestroy reports the time elapsed since then in milliseconds.
	 */
	private long mUserTime;
	
	/**
	 * Loaders post here instead of touching views directly; the isFinishing check drops any result
	 * that arrives after close, including the delayed 1.5 s refresh.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				switch (msg.what) {
				case MSG_WHAT_REFRESH_VIEW:
					showViewData();
					break;
				case MSG_WHAT_NET_ERROR:
					InfoUtil.showRetry();
					break;
				}
				mLoadingGifView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Builds a new adapter on every refresh over the shared list and the current selection state,
	 * then shapes the menu from what the adapter reports.
	 */
	private void showViewData() {
		mAdapter = new CartoonAdapter(this, mDataList);
		mAdapter.setSelectState(mSelectState);
		mRecyclerView.setAdapter(mAdapter);
		// Turns off item animations, so later notifyDataSetChanged calls redraw rows without
		// animating them.
		mRecyclerView.setItemAnimator(null);
		// The download icon appears only for a server card whose first item has source id "1"; the
		// my-downloads card (id 0) never gets it.
		if (StaticObj.getCurCard().getServerId() != 0 && !ArrayUtil.isEmpty(mDataList) && TextUtils.equals(String.valueOf(1), mDataList.get(0).getSourceId()) && !ArrayUtil.isEmpty(mDataList)) {
			mMenuDownloadView.setVisibility(View.VISIBLE);
			if (mAdapter.getSelectedSize() > 0) {
				mMenuStartView.setImageResource(mMenuIcons[1][1]);
			}
			// While a download runs, pause replaces start, and the select button takes its
			// disabled images because onClick ignores select during a download.
			if (mAdapter.isDownloading()) {
				mMenuStartLL.setVisibility(View.GONE);
				mMenuPauseLL.setVisibility(View.VISIBLE);
				
				if (mAdapter.isSelectAll()) {
					mMenuSelectView.setImageResource(mMenuIcons[0][3]);
					mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
				} else {
					mMenuSelectView.setImageResource(mMenuIcons[0][1]);
					mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
				}
			}
			if (mAdapter.isDownloadedAll()) {
				mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
			}
		}
		// The info button is hidden only for a server card with an empty description or an empty
		// list; with id 0 it always shows.
		boolean showInfo = true;
		if ((TextUtils.isEmpty(StaticObj.getCurCard().getDesc()) || ArrayUtil.isEmpty(mDataList)) && StaticObj.getCurCard().getServerId() != 0) {
			showInfo = false;
		}
		if (showInfo) {
			mInfoView.setVisibility(View.VISIBLE);
		}
		// The key is the category string followed by the server id, e.g. "50" and 123 give
		// "50123"; the same key is written back before the dialog opens, and its start button
		// calls fastItem.
		if (showInfo && AppUseInfo.getIsExists(StaticObj.getCategory_id() + StaticObj.getCurCard().getServerId())) {
			AppUseInfo.putIsExists(StaticObj.getCategory_id() + StaticObj.getCurCard().getServerId());
			DialogUtils.showDesDialog(CartoonActivity.this, getWindow(), R.string.btn_kaishibofang, new DialogUtils.BtnStartListener() {
				@Override
				public void onDoSome() {
					mAdapter.fastItem();
				}
			});
		}
		
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_cartoon_my;
	}
	
	@Override
	protected void initViewBackground() {
		mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		if (StaticObj.getCurCard().getServerId() == 0) {
			mTitleView.setText(R.string.mydown);
		} else {
			mTitleView.setText(StaticObj.getCurCard().getName());
		}
		if (StaticObj.getCurCard().getServerId() == 0) {
			getNativeData(false);
		} else {
			if (HttpUtil.isNetworkAvailable()) {
				getNetData();
				// Recorded only on the network path, which onChildrenStart relies on to spot a
				// card switch.
				mCardID = "" + StaticObj.getCurCard().getServerId();
			} else {
				getNativeData(true);
			}
		}
		mUserTime = new Date().getTime();
	}
	
	@Override
	protected void onChildrenStart() {
		super.onChildrenStart();
		if (!TextUtils.equals(StaticObj.getCategory_id(), "50")) {
			finish();
			return;
		}
		if (!TextUtils.equals("0", "" + StaticObj.getCurCard().getServerId()) && !mCardID.equals("" + StaticObj.getCurCard().getServerId())) {
			if (HttpUtil.isNetworkAvailable() && mDataList != null && mAdapter != null) 
{
				mLoadingGifView.setVisibility(View.VISIBLE);
				// The list is cleared first because getNetData appends to it; otherwise the old
				// card's items would stay in front of the new ones.
				mDataList.clear();
				mInfoView.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				mTitleView.setText(StaticObj.getCurCard().getName());
				getNetData();
				mCardID = "" + StaticObj.getCurCard().getServerId();
			}
		}
		// Redraws rows with their current state each time the screen starts, whether or not data
		// was refetched.
		if (mAdapter != null) {
mAdapter.notifyDataSetChanged();
}
	}
	
	@Override
	protected void onChildrenResume() {
		super.onChildrenResume();
		// Reports a screen-view event under this list screen's label.
		StaticsProxy.onScreenForGoogle("一起看列表界面");
	}
	
	@Override
	protected void onChildrenDestroy() {
		super.onChildrenDestroy();
		DialogUtils.clearDesDialog();
		if (mAdapter != null) {
mAdapter.clear();
}
		// Sends the card id, the category and the visit length. For example, a visit starting at t
		// and ending at t+90000 reports 90000 ms.
		HttpUtil.getUtils().statisticsZJ("" + StaticObj.getCurCard().getServerId(), StaticObj.getCategory_id(), new Date().getTime() - mUserTime);
	}
	
	@Override
	protected void initChildrenView() {
		super.initChildrenView();
		if (StaticObj.getCurCard() == null) {
			stopFlow();
			finish();
		} else {
			mBackView = (ImageView) findViewById(R.id.cartoon_back);
			mTitleView = (TextView) findViewById(R.id.tv_title);
			mRecyclerView = (RecyclerView) findViewById(R.id.cartoon_gridview);
			mLoadingGifView = (GifImageView) findViewById(R.id.gib_bar);
			mInfoView = (ImageView) findViewById(R.id.iv_info);
			// 菜单部分
			mMenuSelectView = (ImageView) findViewById(R.id.detail_list_menu_select_iv);
			mMenuSelectTV = (TextView) findViewById(R.id.detail_list_menu_select_tv);
			mMenuStartView = (ImageView) findViewById(R.id.detail_list_menu_start_iv);
			mMenuPauseView = (ImageView) findViewById(R.id.detail_list_menu_pause_iv);
			mMenuDownloadView = (ImageView) findViewById(R.id.detail_list_menu_download_iv);
			mMenuLL = findViewById(R.id.detail_list_menu_ll);
			mMenuSelectLL = findViewById(R.id.detail_list_menu_select_ll);
			mMenuStartLL = findViewById(R.id.detail_list_menu_start_ll);
			mMenuPauseLL = findViewById(R.id.detail_list_menu_pause_ll);
			mBackView.setOnClickListener(this);
			mInfoView.setOnClickListener(this);
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
			
			// 菜单部分
			mMenuSelectLL.setOnClickListener(this);
			mMenuStartView.setOnClickListener(this);
			mMenuPauseView.setOnClickListener(this);
			mMenuDownloadView.setOnClickListener(this);
			// 初始化菜单事件
			mSelectState = 0;
			mMenuDownloadView.setVisibility(View.GONE);
			mMenuLL.setVisibility(View.GONE);
			mMenuSelectLL.setVisibility(View.VISIBLE);
			mMenuStartLL.setVisibility(View.VISIBLE);
			mMenuPauseLL.setVisibility(View.GONE);
			mMenuSelectView.setImageResource(mMenuIcons[0][0]);
			mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
			mMenuStartView.setImageResource(mMenuIcons[1][0]);
			mMenuPauseView.setImageResource(mMenuIcons[2][1]);
			// A card whose free flag is 0 shows the download icon in its column-0 look, and
			// tapping it only shows the purchase message.
			if (StaticObj.getCurCard().getFree() == 0) {
				mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
			} else {
				mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
			}
		}
	}
	
	/**
	 * Loads from the local database. With true it reads the cached detail list for this card. With
	 * false it reads all category "50" rows with DOWN_STATE 5 and keeps those whose
	 * GetDownloadCommand reports isDownloaded for their URL and save dir. Any exception posts the
	 * net error.
	 */
	private void getNativeData(boolean aNotMyDownload) {
		try {
			if (aNotMyDownload) {
				mDataList = DBUtilsT.getDetailList("" + StaticObj.getCurCard().getServerId(), "50");
			} else {
				// 查询集合
				Selector<DetailListRootData> lSelector = DBManager.getInstance().getDB().selector(DetailListRootData.class);
				lSelector.where("CATEGORY_ID", "=", "50").and("DOWN_STATE", "=", Integer.valueOf(5));
				List<DetailListRootData> lDetailListRootDataList = lSelector.findAll();
				// A null query result becomes an empty list rather than a null field.
				List<CoreDataBean.DataBean> ldb = lDetailListRootDataList != null ? DataFormatConvert.toCartoonDataList(DataFormatConvert.toDetailDataBean(lDetailListRootDataList)) : null;
				mDataList = new ArrayList<CoreDataBean.DataBean>();
				if (ldb != null) {
					for (CoreDataBean.DataBean data : ldb) {
						File lSaveDir = new File(data.getSaveDir());
						GetDownloadCommand lDownloadCommand = new GetDownloadCommand(data.getDownUrl(), lSaveDir, 1, null, null);
						if (lDownloadCommand.isDownloaded()) {
							mDataList.add(data);
						}
					}
				}
			}
			Selector<CoreDataBean.DownData> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DownData.class);
			// Fetches download records for this card in category 50.
			lSelector.expr("CARD_ID = " + StaticObj.getCurCard().getServerId() + " AND CATEGORY_ID =50");
			List<CoreDataBean.DownData> lcd = lSelector.findAll();
			if (lcd != null) {
				for (CoreDataBean.DownData dd : lcd) {
					if (mDataList != null) {
						for (CoreDataBean.DataBean cdb : mDataList) {
							// Each DownData is attached to the first item with the same app id;
							// items with no matching record keep whatever dd they already had.
							if (dd.getAppId().equals(cdb.getAppId())) {
								cdb.setDd(dd);
								break;
							}
						}
					}
				}
			}
			// An empty list is an error only for the offline cached path; an empty my-downloads
			// list still refreshes into an empty grid.
			mHandler.sendEmptyMessage(ArrayUtil.isEmpty(mDataList) && aNotMyDownload ? MSG_WHAT_NET_ERROR : MSG_WHAT_REFRESH_VIEW);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
		}
	}
	
	/**
	 * Requests the card's detail list with keys from DATA_PARAMS at indices 7, 6, 30 and 31: card
	 * id, category, child age and the constant "1". The success callback appends the items,
	 * rewrites the cached list, attaches DownData and posts the refresh.
	 */
	private void getNetData() {
		Map<String, String> lParams = new HashMap<>();
		lParams.put(ServerManagerConfig.DATA_PARAMS[7], "" + StaticObj.getCurCard().getServerId());
		lParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
		lParams.put(ServerManagerConfig.DATA_PARAMS[30], "" + AppUtils.getAge());
		lParams.put(ServerManagerConfig.DATA_PARAMS[31], "" + 1);
		ServerManagerPlus ThridCardListPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
			@Override
			public void onSuccess(final String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
				ServerDataBean aServerDataBean = null;
				if (aIServerDataBean instanceof ServerDataBean) {
					aServerDataBean = (ServerDataBean) aIServerDataBean;
				}
				// The server name also replaces the card's stored name, so later reads of
				// getCurCard().getName() see it.
				if (aServerDataBean != null && aServerDataBean.getBelong_data() != null && !TextUtils.isEmpty(aServerDataBean.getBelong_data().getName())) {
					String lTitle = aServerDataBean.getBelong_data().getName();
					StaticObj.getCurCard().setName(lTitle);
					mTitleView.setText(lTitle);
				}
				if (aServerDataBean != null && aServerDataBean.getDetail_data() != null) {
					mDataList.addAll(DataFormatConvert.toCartoonDataList(aServerDataBean.getDetail_data()));
					try {
						Selector<DetailListRootData> lDownloadSelector = DBManager.getInstance().getDB().selector(DetailListRootData.class);
						// Rows already downloaded for this album are read before the cache is
						// deleted below; afterwards this id list is the only record of their
						// download state.
						lDownloadSelector.where("CATEGORY_ID", "=", "50").and("ALBUM_ID", "=", String.valueOf(StaticObj.getCurCard().getServerId())).and("DOWN_STATE", "=", Integer.valueOf(5));
						List<DetailListRootData> lDownloadDataList = lDownloadSelector.findAll();
						List<Integer> lDownloadIdList = new ArrayList<>();
						if (lDownloadDataList != null) {
							for (DetailListRootData lDownloadData : lDownloadDataList) {
								lDownloadIdList.add(Integer.valueOf(lDownloadData.getId()));
							}
						}
						List<DetailListRootData> lSaveDBList = DataFormatConvert.toDetailList(DataFormatConvert.toDetailDataBeanByCartoonData(mDataList));
						if (lSaveDBList != null) {
							for (DetailListRootData lSaveData : lSaveDBList) {
								// New rows whose id was downloaded before keep DOWN_STATE 5, so
								// the rewrite does not drop downloads from the my-downloads query.
								if (lDownloadIdList.contains(lSaveData.getId())) {
									lSaveData.setDown_state(5);
								}
							}
						}
						
						// The delete must come before the save: the fresh list replaces the card's
						// cached rows instead of adding duplicates.
						DBUtilsT.deleteDetailList("50", "" + StaticObj.getCurCard().getServerId());
						DBUtilsT.saveDetailList(lSaveDBList);
						
						// Attaches DownData records exactly as getNativeData does.
						Selector<CoreDataBean.DownData> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DownData.class);
						lSelector.expr("CARD_ID = " + StaticObj.getCurCard().getServerId() + " AND CATEGORY_ID =50");
						List<CoreDataBean.DownData> lcd = lSelector.findAll();
						if (lcd != null) {
							for (CoreDataBean.DownData dd : lcd) {
								if (mDataList != null) {
									for (CoreDataBean.DataBean cdb : mDataList) {
										if (dd.getAppId().equals(cdb.getAppId())) {
											cdb.setDd(dd);
											break;
										}
									}
								}
							}
						}
						
						if (mDataList.size() > 0) {
							// The refresh is posted 1.5 s later. An empty result shows retry
							// instead, as does an exception in this block.
							mHandler.sendEmptyMessageDelayed(MSG_WHAT_REFRESH_VIEW, 1500);
						} else {
							mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, e);
						mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
					}
				}
			}
			
			@Override
			public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
				// Any request failure shows the retry prompt; the loading gif is hidden by the
				// handler.
				mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
			}
		});
		ThridCardListPlus.request(32, lParams);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cartoon_back) {
			MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
			finish();
		} else if (id == R.id.iv_info) {
			DialogUtils.showDesDialog(CartoonActivity.this, getWindow(), R.string.btn_kaishibofang, new DialogUtils.BtnStartListener() {
				@Override
				public void onDoSome() {
					mAdapter.fastItem();
				}
			});
			HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看_i按钮);
			StaticsProxy.onEventForGoogle("一起看列表界面", "介绍页");
		} else if (id == R.id.detail_list_menu_select_ll) {
			// Select toggles only in selection mode and only while no download runs; the state
			// returned by selectAllSwitch feeds updateMenuSelectView.
			if (mSelectState == 1) {
				if (!mAdapter.isDownloading()) {
					updateMenuSelectView(mAdapter.selectAllSwitch());
				}
			}
		} else if (id == R.id.detail_list_menu_start_iv) {
			if (mSelectState == 1) {
				if (!mAdapter.isDownloading()) {
					if (mAdapter.getSelectedSize() > 0) {
						// On a connection other than wifi, the download starts only after the user
						// confirms; choosing no does nothing.
						if (NetUtil.isConnectedNotWifi()) {
							DialogUtils.showUpdateDialog(CartoonActivity.this, getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
								@Override
								public void onOk() {
									fastStartSelectItem();
								}
								
								@Override
								public void onNo() {
								}
							});
						} else {
							fastStartSelectItem();
						}
					}
				}
			}
		} else if (id == R.id.detail_list_menu_pause_iv) {
			if (mSelectState == 1) {
				// Pausing swaps pause back to start and returns the select button to its enabled
				// images.
				mAdapter.stopDownload();
				mMenuStartLL.setVisibility(View.VISIBLE);
				mMenuPauseLL.setVisibility(View.GONE);
				if (mAdapter.isSelectAll()) {
					mMenuSelectView.setImageResource(mMenuIcons[0][2]);
					mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
				} else {
					mMenuSelectView.setImageResource(mMenuIcons[0][0]);
					mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
				}
			}
		} else if (id == R.id.detail_list_menu_download_iv) {
			if (StaticObj.getCurCard().getFree() == 0) {
				InfoUtil.show(R.string.detail_list_menu_info_buy);// 需要购买
			} else {
				// 下载
				if (mSelectState == 0) {
					// When everything is already downloaded there is nothing to select, so the
					// icon takes its column-0 look and state stays 0.
					if (mAdapter.isDownloadedAll()) {
						mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
						InfoUtil.show(R.string.detail_list_menu_info_ignore);
					} else {
						mSelectState = 1;
						mMenuDownloadView.setImageResource(mMenuIcons[3][2]);
						mMenuLL.setVisibility(View.VISIBLE);
						// Entering selection mode mid-download shows pause, a column-0 start image
						// and the disabled select images, the same as showViewData.
						if (mAdapter.isDownloading()) {
							mMenuStartLL.setVisibility(View.GONE);
							mMenuPauseLL.setVisibility(View.VISIBLE);
							mMenuStartView.setImageResource(mMenuIcons[1][0]);
							if (mAdapter.isSelectAll()) {
								mMenuSelectView.setImageResource(mMenuIcons[0][3]);
								mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
							} else {
								mMenuSelectView.setImageResource(mMenuIcons[0][1]);
								mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
							}
						} else {
							mMenuStartLL.setVisibility(View.VISIBLE);
							mMenuPauseLL.setVisibility(View.GONE);
							// With no selections, start shows its column-0 image; one or more
							// selected items give column 1.
							if (mAdapter.getSelectedSize() == 0) {
								mMenuStartView.setImageResource(mMenuIcons[1][0]);
							} else {
								mMenuStartView.setImageResource(mMenuIcons[1][1]);
							}
							if (mAdapter.isSelectAll()) {
								mMenuSelectView.setImageResource(mMenuIcons[0][2]);
								mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
							} else {
								mMenuSelectView.setImageResource(mMenuIcons[0][0]);
								mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
							}
						}
						mAdapter.setSelectState(mSelectState);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Leaving selection mode hides the bar and restores the available download
					// icon, but keeps the adapter's selections.
					mSelectState = 0;
					mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
					mMenuLL.setVisibility(View.GONE);
					mAdapter.setSelectState(mSelectState);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 快速选择选中的item，并且开始下载
	 */
	private void fastStartSelectItem() {
		// Select uses its disabled images while the download runs; start is swapped for pause
		// after startDownload.
		if (mAdapter.isSelectAll()) {
			mMenuSelectView.setImageResource(mMenuIcons[0][3]);
			mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
		} else {
			mMenuSelectView.setImageResource(mMenuIcons[0][1]);
			mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
		}
		mAdapter.startDownload();
		mMenuStartLL.setVisibility(View.GONE);
		mMenuPauseLL.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 更新选择全部按钮
	 * 
	 * @param aSelectState
	 *            0 不是选择状态，1 是选择状态
	 */
	public void updateMenuSelectView(int aSelectState) {
		// A state of 1 shows "cancel select" with images [0][2] and enables start with [1][1]; any
		// other value shows "select all" with [0][0] and start [1][0].
		if (aSelectState == 1) {
			mMenuSelectView.setImageResource(mMenuIcons[0][2]);
			mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
		} else {
			mMenuSelectView.setImageResource(mMenuIcons[0][0]);
			mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
		}
		if (aSelectState == 0) {
			mMenuStartView.setImageResource(mMenuIcons[1][0]);
		} else {
			mMenuStartView.setImageResource(mMenuIcons[1][1]);
		}
	}
	
	/**
	 * Once every item is downloaded, it leaves selection mode and gives the download icon its
	 * column-0 look; otherwise it restores start and repaints select and start from the current
	 * selection.
	 */
	public void downloadEnd() {
		// 判断是不是下载完成
		if (mAdapter.isDownloadedAll()) {
			mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
			mMenuLL.setVisibility(View.GONE);
			mSelectState = 0;
			mAdapter.setSelectState(mSelectState);
			mAdapter.notifyDataSetChanged();
		} else {
			mMenuStartLL.setVisibility(View.VISIBLE);
			mMenuPauseLL.setVisibility(View.GONE);
			updateSelectAndStart();
		}
	}
	
	/**
	 * Unlike updateMenuSelectView, the start image depends on the selection count. For example,
	 * select-all with 0 items selected gives images [0][2] and [1][0].
	 */
	private void updateSelectAndStart() {
		if (mAdapter.isSelectAll()) {
			mMenuSelectView.setImageResource(mMenuIcons[0][2]);
			mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
		} else {
			mMenuSelectView.setImageResource(mMenuIcons[0][0]);
			mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
		}
		if (mAdapter.getSelectedSize() == 0) {
			mMenuStartView.setImageResource(mMenuIcons[1][0]);
		} else {
			mMenuStartView.setImageResource(mMenuIcons[1][1]);
		}
	}
	
	/**
	 * Resets the download icon to its available image and repaints select and start from the
	 * adapter.
	 */
	public void delItemEnd() {
		mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
		updateSelectAndStart();
	}
	
	public void nextItem() {
		// The adapter exists only after the first refresh, so this does nothing before data
		// arrives.
		if (mAdapter != null) {
			mAdapter.nextItem();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// mRecyclerView is null when initChildrenView finished early without a card; an extra "do"
		// equal to "do" advances to the next item.
		if (intent != null && mRecyclerView != null) {
			String action = intent.getStringExtra("do");
			if ("do".equals(action)) {
				nextItem();
			}
		}
	}
}
