/*
 * Backs a grid of painting books: it binds each item's icon and an overlay that shows lock, queue,
 * progress, failure, pause or play state, and turns taps into either opening a book or toggling it
 * for batch download. One download command per position is kept in a sparse array and shared with
 * the download manager, and the adapter registers itself as each command's callback, so progress,
 * success, error, cancel and finish events refresh the row whose position is stored in the
 * command's tag. Three integer lists track selected, downloading and downloaded positions, and
 * setData must run before binding, clicks or the batch methods because it fills the item list and
 * seeds these lists. In browse mode a downloaded book is unzipped on a worker thread and handed to
 * MyHandler, which opens one of two tool activities, while a long press deletes a downloaded book
 * and, for one card type, shifts later commands down to follow their items.
 */
package com.zalrabex.kids.mode_new.ms.function.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.server.download.GetDownloadManager;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.EncodeUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.alibaba.fastjson.JSON;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingActivity;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingToolActivity;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingToolActivity2;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingToolActivitys;
import com.zalrabex.kids.mode_new.ms.function.book.bean.BookBean;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.FileLockedException;

public class PaintingGVAdapter extends RecyclerView.Adapter<PaintingGVAdapter.ViewHolder>
		implements View.OnClickListener, View.OnLongClickListener, GetDownloadCommand.ICallback {
	public static final String TAG = PaintingGVAdapter.class.getName();

	/**
	 * The owning activity, used as the context and as the receiver of downloadEnd, delItemEnd,
	 * updateMenuSelectView, setResult and finish.
	 */
	private PaintingActivity mContext;
	/**
	 * Stays null until setData runs, and getItemCount reports 0 until then; every position held in
	 * the lists below is an index into this list.
	 */
	private List<CoreDataBean.DataBean> baseAppInfoList;

	/**
	 * 选择状态
	 */
	private List<Integer> mSelectedList;
	/**
	 * 正在下载的项
	 */
	private List<Integer> mDownloadingList;
	/**
	 * 已下载的项
	 */
	private List<Integer> mDownloadedList;

	/**
	 * Keyed by item position, filled lazily by checkGetCommand and reused, so each position gets
	 * one command and one callback registration.
	 */
	private SparseArray<GetDownloadCommand> mDownloadCommandMap = new SparseArray<GetDownloadCommand>();
	/**
	 * Unzip target directories created by fastClick, added from the worker thread and exposed
	 * through getCacheList.
	 */
	private List<String> cacheList = new ArrayList<String>();
	
	private MyHandler mh;
	/**
	 * 0 - 浏览模式
	 * 1 - 选择模式
	 */
	private int mSelectState = 0;

	public PaintingGVAdapter(PaintingActivity activity) {
		mContext = activity;
		mSelectedList = new ArrayList<>();
		mDownloadingList = new ArrayList<>();
		mDownloadedList = new ArrayList<>();
		mh = new MyHandler(activity);
	}

	public void setSelectState(int aSelectState) {
		mSelectState = aSelectState;
	}

	public List<String> getCacheList() {
		return cacheList;
	}

	/**
	 * Before storing the list, each entry of StaticObj.ld passes its getDd value to the first item
	 * with the same app id; items without a match keep their own.
	 */
	public void setData(List<CoreDataBean.DataBean> baseAppInfoList) {
		this.baseAppInfoList = baseAppInfoList;
		for(CoreDataBean.DataBean dat : StaticObj.ld){
			for(CoreDataBean.DataBean dataBean : baseAppInfoList){
				if (dataBean.getAppId().equals(dat.getAppId())){
					dataBean.setDd(dat.getDd());
					break;
				}
			}
		}
		// The state lists must be rebuilt before notifyDataSetChanged so the rebind reads current
		// download and selection state.
		initDownloadStateList();
		notifyDataSetChanged();
	}

	/**
	 * @category 初始化下载状态列表
	 */
	private void initDownloadStateList() {
		mDownloadedList.clear();
		mDownloadingList.clear();
		for (int i = 0; i < baseAppInfoList.size(); i++) {
			CoreDataBean.DataBean lDataBean = baseAppInfoList.get(i);
			// Creates or reuses the command for this position, which also records the save path on
			// the item.
			GetDownloadCommand lDownloadCommand = checkGetCommand(i, lDataBean);
			// 正在下载的项
			if ((GetDownloadManager.getInstance()
					.findDownloading(lDownloadCommand.getKeyMD5()) != null || GetDownloadManager
					.getInstance().findWaiting(lDownloadCommand))) {
				if (!mDownloadingList.contains(i)) {
					mDownloadingList.add(i);
				}
			}
			// 已下载的项
			if (lDownloadCommand.isDownloaded()) {
				if (!mDownloadedList.contains(i)) {
					mDownloadedList.add(i);
					// Integer.valueOf makes this remove(Object) rather than remove(int index);
					// remove(3) would drop the fourth entry instead of the value 3.
					mSelectedList.remove(Integer.valueOf(i));
				}
			}
			// 将正在下载的加进选择状态列表(确保恢复选择状态后下载列表是正确的)
			if (mDownloadingList.size() > 0) {
				// removeAll then addAll merges without duplicates: selected [1, 4] and downloading
				// [4, 6] become [1], then [1, 4, 6].
				mSelectedList.removeAll(mDownloadingList);
				mSelectedList.addAll(mDownloadingList);
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(mh == null){
			mh = new MyHandler(mContext);
		}
		// Inflated without a parent, so the height is set explicitly to a quarter of
		// AppUtils.getWei(); a value of 1080 gives rows 270 high.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_painting, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (AppUtils.getWei() / 4)));
		return new ViewHolder(view);
	}

	/**
	 * Builds a command from the item's URL and save directory with a tag holding the position and
	 * state 0, and records its save file on the item. If the manager already has a command with
	 * the same key MD5, this adapter is added to it as a callback with the new tag and that
	 * command is used instead, so an earlier download keeps reporting to this row.
	 */
	private GetDownloadCommand checkGetCommand(int position, CoreDataBean.DataBean data) {
		GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(position);
		if (lDownloadCommand == null) {
			File lSaveDir = new File(data.getSaveDir());
			lDownloadCommand = new GetDownloadCommand(data.getDownUrl(),
					lSaveDir, 1, this, new DownloadTag(position, 0));
			data.setSavePath(lDownloadCommand.getSaveFile().toString());

			GetDownloadCommand lHistoryDownloadCommand = GetDownloadManager
					.getInstance().find(lDownloadCommand.getKeyMD5());
			if (lHistoryDownloadCommand != null) {
				lHistoryDownloadCommand.addCallback(this, lDownloadCommand.getTag());
				lDownloadCommand = lHistoryDownloadCommand;
			}
			mDownloadCommandMap.put(position, lDownloadCommand);
		}
		return lDownloadCommand;
	}

	@Override
	public void onBindViewHolder(ViewHolder item, int position) {
		final CoreDataBean.DataBean data = baseAppInfoList.get(position);
		// Stores the position on the item so click, delete and nextItem can map the item back to
		// its command key.
		data.getDd().setPosation(position);
		// onClick and onLongClick read this tag as the index into the item list.
		item.rl_box.setTag(position);
		ImageUtils.showImgUrl(data.getIcon(), item.imageapp);
		boolean lIsLock = false;
		// Every item except the first is locked when the current card's getFree() is 0.
		if (position != 0) {
			if (StaticObj.getCurCard().getFree() == 0){
				lIsLock = true;
			}
		}
		GetDownloadCommand lDownloadCommand = checkGetCommand(position, data);
		boolean lIsDownloaded = lDownloadCommand.isDownloaded();

		item.imagebtn.setVisibility(View.VISIBLE);
		item.imagecover.setVisibility(View.VISIBLE);

		if (mSelectState == 0) {
			item.iv_selected.setVisibility(View.GONE);
			// 如果非显示（正常模式是否要加锁）
			if (position != 0 && StaticObj.getCurCard().getFree() == 0) {
				item.imagebtn.setImageResource(R.mipmap.base_res_lock);
				item.imagecover.setProgress(0);
			} else {
				// 查看下载列表中是否存在该项任务（排队下载中）
				if (GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
					item.imagebtn.setImageResource(R.mipmap.animation_wait);
					item.imagecover.setProgress(0);
				} else {
					// 是否存在于下载列表中（正在下载）
					if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null) {
						item.imagecover.setProgress(lDownloadCommand.getProgress());
						item.imagebtn.setImageResource(R.mipmap.animation_play_press);
					} else {
						// INVISIBLE rather than GONE keeps the cell layout unchanged.
						item.imagebtn.setVisibility(View.INVISIBLE);
						item.imagecover.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			// 已下载的不显示选择状态
			if (lIsDownloaded) {
				if (!mDownloadedList.contains(position)) {
					mDownloadedList.add(position);
					mSelectedList.remove(Integer.valueOf(position));
				}
			}
			if (lIsDownloaded) {
				item.iv_selected.setVisibility(View.GONE);
			} else {
				item.iv_selected.setVisibility(View.VISIBLE);
				// A selected item that is also downloading gets the selecting icon instead of the
				// plain selected one.
				if (mSelectedList.contains(position)) {
					if(mDownloadingList.contains(position)) {
						item.iv_selected.setImageResource(R.mipmap.detail_list_item_selecting);
					} else {
						item.iv_selected.setImageResource(R.mipmap.detail_list_item_selected);
					}
				} else {
					item.iv_selected.setImageResource(R.mipmap.detail_list_item_not_selected);
				}
			}
			item.imagecover.setVisibility(lIsDownloaded ? View.INVISIBLE : View.VISIBLE);
			item.imagebtn.setVisibility(lIsDownloaded ? View.INVISIBLE : View.VISIBLE);
			if (!lIsDownloaded) {
				if (lIsLock) { // 未下载，锁住了，该显示lock
					item.imagebtn.setImageResource(R.mipmap.base_res_lock);
					item.imagecover.setProgress(0);
				} else { // 未下载，没锁主，显示下载进度情况
					if (GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
						item.imagebtn.setImageResource(R.mipmap.animation_wait);
						item.imagecover.setProgress(lDownloadCommand.getProgress());
					} else {
						if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null) {
							item.imagecover.setProgress(lDownloadCommand.getProgress());
							item.imagebtn.setImageResource(R.mipmap.animation_play_press);
						} else {
							// The tag state is set to -1 by onError, to 1 by onCancelled,
							// stopDownload or a FileLockedException, and to 0 by startDownload;
							// any other value shows the download icon.
							DownloadTag lDownloadTag= (DownloadTag)lDownloadCommand.getTag();
							switch (lDownloadTag.mState) {
								case -1:
									item.imagebtn.setImageResource(R.mipmap.animation_play_faild);
									item.imagecover.setProgress(0);
									break;
								case 1:
									item.imagebtn.setImageResource(R.mipmap.animation_play_puase);
									item.imagecover.setProgress(0);
									break;
								default:
									item.imagebtn.setImageResource(R.mipmap.app_download);
									item.imagecover.setProgress(0);
									break;
							}
						}
					}
				}
			} else { // 已下载，显示播放按钮
				item.imagebtn.setImageResource(R.mipmap.onlineplay);
			}
		}
	}

	@Override
	public int getItemCount() {
		return baseAppInfoList == null ? 0 : baseAppInfoList.size();
	}

	@Override
	public void onWaiting(GetDownloadCommand aCommand) {
	}

	@Override
	public void onStarted(GetDownloadCommand aCommand) {
	}

	@Override
	public void onLoading(GetDownloadCommand aCommand, long aTotal,
						  long aCurrent, int aProgress, boolean aIsDownloading) {
		// Only reports with the downloading flag refresh the row found through the tag position.
		if(aIsDownloading){
			notifyItemChanged(((DownloadTag)aCommand.getTag()).mPos);
			return;
		}
	}

	@Override
	public void onSuccess(GetDownloadCommand aCommand, File aResult) {
		int lPos = ((DownloadTag)aCommand.getTag()).mPos;
		// Marks the position downloaded once and drops it from the selection before the row is
		// redrawn with its play button.
		if (aCommand.isDownloaded() && !mDownloadedList.contains(lPos)) {
			mDownloadedList.add(lPos);
			mSelectedList.remove(Integer.valueOf(lPos));
		}
		notifyItemChanged(lPos);
	}

	@Override
	public void onError(GetDownloadCommand aCommand, Throwable aEx, boolean aIsOnCallback) {
		((DownloadTag)aCommand.getTag()).mState = aEx instanceof FileLockedException ? 1 : -1;
		notifyItemChanged(((DownloadTag)aCommand.getTag()).mPos);
	}

	@Override
	public void onCancelled(GetDownloadCommand aCommand, org.xutils.common.Callback.CancelledException aEx) {
		((DownloadTag)aCommand.getTag()).mState = 1;
		notifyItemChanged(((DownloadTag)aCommand.getTag()).mPos);
	}

	@Override
	public void onFinished(GetDownloadCommand aCommand) {
		// Each finished command removes its position, and when none are left the activity is told
		// through downloadEnd.
		mDownloadingList.remove(Integer.valueOf(((DownloadTag)aCommand.getTag()).mPos));
		if (mDownloadingList.isEmpty()) {
			mContext.downloadEnd();
		}
	}

	@Override
	public void onClick(final View v) {
		// On a connection that is not Wi-Fi, a confirmation dialog appears only when the item is
		// not downloaded, not downloading and not waiting; otherwise, and on Wi-Fi, the click goes
		// straight to fastClick, and declining the dialog does nothing.
		if(NetUtil.isConnectedNotWifi()){
			int lSelectPosition = (int)v.getTag();
			final CoreDataBean.DataBean _data = baseAppInfoList.get(lSelectPosition);
			StaticObj.dataIng = _data;
			int lPosition = _data.getDd().getPosation();
			// The command is looked up by the position stored on the item during binding.
			GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(lPosition);
			if( !lDownloadCommand.isDownloaded()
					&& GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) == null
					&& !GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
				DialogUtils.showUpdateDialog(mContext, mContext.getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
					@Override
					public void onOk() {
						fastClick(v);
					}

					@Override
					public void onNo() {

					}
				});
			} else {
				fastClick(v);
			}
		} else {
			fastClick(v);
		}
	}

	private void fastClick(View v){
		int lSelectPosition = (int)v.getTag();
		final CoreDataBean.DataBean _data = baseAppInfoList.get(lSelectPosition);
		StaticObj.dataIng = _data;
		int lPosition = _data.getDd().getPosation();
		// isEnd is true when the card is free and the item is not the last one in the list.
		if(StaticObj.getCurCard().getFree() == 1 && lPosition != (baseAppInfoList.size() - 1)){
			StaticObj.isEnd = true;
		} else {
			StaticObj.isEnd = false;
		}
		MusicUtils.getMusicUtils().playSound(R.raw.connect_15);
		StaticsProxy.onEventForSinoAndUmeng("02_02", "click", _data.getAppId() + "");

		// 未锁住的才允许执行
		boolean lAllowExecute = false;
		// Same rule as the lock in binding: only the first item, or any item on a free card, may
		// open.
		if (lPosition == 0 || StaticObj.getCurCard().getFree() == 1) {
			lAllowExecute = true;
		}

		// Uses the tag position for the command, so the command exists here even when the row was
		// never bound.
		GetDownloadCommand lDownloadCommand = checkGetCommand(lSelectPosition, _data);
		// In browse mode a downloaded book is opened locally, an unlocked one that is not
		// downloaded opens online, and a locked one closes the activity.
		if (mSelectState == 0) {
			if (lDownloadCommand.isDownloaded()) {
				DialogUtils.showProgressDialog(mContext, "");
				final String lSavePath = lDownloadCommand.getSaveFile().toString();
				// Unzipping and parsing run off the main thread. The result returns through mh
				// with what = 0, without a book when it cannot be read. The unzip is skipped when
				// the target directory already exists and has files.
				new Thread(new Runnable() {
					public void run() {
						String targetFile = _data.getUnZipPath();
						File file = new File(targetFile);
						File[] files;
						// listFiles is assigned inside the condition; the archive is unzipped when
						// the directory is missing, cannot be listed or is empty.
						if (!file.exists() || ((files = file.listFiles()) == null) || (files.length <= 0)) {
							EncodeUtil.unzip(lSavePath, targetFile);
							cacheList.add(targetFile);
						}
						try {
							// The file name is appended directly to getUnZipPath() with no
							// separator added.
							String str = EncodeUtil.getFileText(_data.getUnZipPath() + "1.txt");
							BookBean bb = JSON.parseObject(str, BookBean.class);
							Message msg = new Message();
							msg.obj = bb;
							msg.what = 0;
							mh.sendMessage(msg);
						} catch (Exception e) {
							LogUtil.e(TAG, e);
							// The empty message carries no book, so the handler only dismisses the
							// progress dialog.
							mh.sendEmptyMessage(0);
						}
					}
				}).start();
			} else {
				// A locked item that is not downloaded returns result code 5 to the caller and
				// closes the activity.
				if (!lAllowExecute) {
					mContext.setResult(5);
					mContext.finish();
				} else {
					// An unlocked item that is not downloaded opens PaintingToolActivity2 with its
					// online image pages, then reports a statistics event.
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("bbean",
							_data.getOnlineImagePage());
					intent.setClass(
							mContext,
							PaintingToolActivity2.class);
					mContext.startActivity(intent);
					HttpUtil.getUtils().statistics(
							_data.getAppId(),
							StaticObj.getCategory_id(), "1", 0L);
				}
			}
		} else {
			// Selection changes are ignored while any download runs, and downloaded items cannot
			// be selected.
			if (ArrayUtil.isEmpty(mDownloadingList)) {
				// 已下载的不再添加
				if (!lDownloadCommand.isDownloaded()) {
					if (mSelectedList.contains(lSelectPosition)) {
						mSelectedList.remove(Integer.valueOf(lSelectPosition));
					} else {
						mSelectedList.add(lSelectPosition);
					}
					notifyItemChanged(lSelectPosition);
					// 更新右上角的按钮状态
					if (mSelectedList.size() == 0) {
						mContext.updateMenuSelectView(0);
					} else {
						if (isSelectAll()) {
							mContext.updateMenuSelectView(1);
						} else {
							mContext.updateMenuSelectView(2);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Ignored while a download runs; returning true always consumes the press so no click
		// follows it.
		if (!isDownloading()) {
			int lSelectPosition = (int)view.getTag();
			final CoreDataBean.DataBean data = baseAppInfoList.get(lSelectPosition);
			// The directory is savePath with the app id appended directly.
			final File file = new File(DownManagerUtil.getInstance().savePath
					+ data.getAppId());
			// The delete dialog is offered only for items whose command reports them downloaded.
			if(mDownloadCommandMap.get(data.getDd().getPosation()).isDownloaded()){
				DialogUtils.YesOrNoDialog(mContext,
						R.string.querenshanchukapian,
						new DialogUtils.YeOrOnListener() {
							@Override
							public void onOk() {
								if (DownManagerUtil.deleteAllFile(file)) {
									InfoUtil.show(R.string.del_ok);
									MusicUtils.getMusicUtils().playSound(
											R.raw.removing_creatures_8);
									try {
										// The database write failing is only logged; the item is
										// still removed from the downloaded list.
										data.setDownState(1);
										DBManager.getInstance().getDB().update(data, "DOWN_STATE");
									} catch (Exception e) {
										LogUtil.e(TAG, e);
									}
									mDownloadedList.remove(Integer.valueOf(data.getDd().getPosation()));
									mContext.delItemEnd();
									// With server id 0 the item leaves the list and later
									// positions are renumbered; otherwise only its row is redrawn.
									if(StaticObj.getCurCard().getServerId() == 0){
										baseAppInfoList.remove(data);
										if(baseAppInfoList.size() > 0){
											int lRemovePos = data.getDd().getPosation();
											// Each command above the removed index moves down one
											// key to follow its item, with its tag and downloaded
											// mark.
											for (int i = lRemovePos; i < baseAppInfoList.size(); i++) {
												// Example: five items with position 1 removed leave
												// four, so keys 2, 3 and 4 move to 1, 2 and 3, and a
												// downloaded mark at 3 becomes 2.
												mDownloadCommandMap.put(i, mDownloadCommandMap.get(i + 1));
												((DownloadTag) mDownloadCommandMap.get(i).getTag()).mPos = i;
												if (mDownloadedList.remove(Integer.valueOf(i + 1))) {
													mDownloadedList.add(i);
												}
											}
											// The old last key now equals the new list size and is
											// dropped so no stale command remains.
											mDownloadCommandMap.remove(baseAppInfoList.size());
										}
										notifyDataSetChanged();
									}else{
										notifyItemChanged(data.getDd().getPosation());
									}
								} else {
									InfoUtil.show(R.string.del_no);
								}
							}

							@Override
							public void onNo() {
							}
						});
			}
		}
		return true;
	}

	/**
	 * Advances from the current item to the next one and clicks it through onClick with a
	 * throwaway View tagged with that position, so the Wi-Fi prompt and lock rules still apply; it
	 * does nothing when the next item is waiting or downloading or when there is none.
	 */
	public void nextItem(){
		if(StaticObj.dataIng.getDd().getPosation() + 1 < baseAppInfoList.size()){
			int curPosition = StaticObj.dataIng.getDd().getPosation() + 1;
			GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(StaticObj.dataIng.getDd().getPosation() + 1);
			if( !GetDownloadManager.getInstance().findWaiting(lDownloadCommand)
					&& GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) == null){
				View v = new View(mContext);
				v.setTag(curPosition);
				onClick(v);
			}
		}
	}
	/**
	 * Clicks the first item the same way when the list has one.
	 */
	public void fastItem(){
		if(ArrayUtil.getElement(baseAppInfoList, 0) != null){
			View v = new View(mContext);
			v.setTag(0);
			onClick(v);
		}
	}
	/**
	 * Holds the activity weakly so a pending unzip result does not keep it alive. It is created
	 * with the adapter, on the main thread, so it is bound to the main looper.
	 */
	private static class MyHandler extends Handler {
		WeakReference<Context> wrc;
		public MyHandler(Context mContext){
			this.wrc = new WeakReference<Context>(mContext);
		}
		@Override
		public void handleMessage(Message msg) {
			// When the activity has been collected, the message is ignored.
			Context mCon = this.wrc.get();
			final BookBean bb = (BookBean) msg.obj;
			if(mCon != null){
				switch (msg.what) {
					case 0:
						DialogUtils.dismissProgressDialog();
						// Opens a tool activity only when a current item is set and the book was
						// parsed.
						if(StaticObj.dataIng != null && bb != null){
							try {
								Intent intent = new Intent();
								intent.putExtra("bbean", bb);
								// A video value of "1" opens PaintingToolActivity; any other
								// value, including null, opens PaintingToolActivitys.
								if ("1".equals(bb.getVideo())) {
									intent.setClass(mCon,PaintingToolActivity.class);
								} else {
									intent.setClass(mCon,PaintingToolActivitys.class);
								}
								mCon.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
				}
			}
		}
	};
	/**
	 * Detaches this adapter from every cached command so later download events no longer reach it.
	 */
	public void clear() {
		for (int i = 0; i < mDownloadCommandMap.size(); i++) {
			mDownloadCommandMap.valueAt(i).removeCallback(this);
		}
	}

	public boolean isSelectAll() {
		// Counts selected plus downloaded items: six items with two downloaded and four selected
		// count as all selected.
		return (mSelectedList.size() + mDownloadedList.size()) >= baseAppInfoList.size();
	}

	/**
	 * Marks each selected item with DOWN_STATE 5 in the database, falling back to 2 in memory if
	 * the write fails, then starts each item that is not downloaded, not already running and not
	 * queued, after resetting its tag state to 0. Items already running are still added to the
	 * downloading list.
	 */
	public void startDownload() {
		for (int lSelectPosition : mSelectedList){
			CoreDataBean.DataBean data = baseAppInfoList.get(lSelectPosition);
			if(data.getDownState() != 5){
				try {
					data.setDownState(5);
					DBManager.getInstance().getDB().update(data, "DOWN_STATE");
				} catch (Exception e) {
					data.setDownState(2);
					LogUtil.e(TAG, e);
				}
			}

			GetDownloadCommand lDownloadCommand = checkGetCommand(lSelectPosition, data);
			if (!lDownloadCommand.isDownloaded()) {
				if (!mDownloadingList.contains(lSelectPosition)) {
					mDownloadingList.add(lSelectPosition);
				}
				if ( GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) == null
						&& !GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
					DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
					lDownloadTag.mState = 0;
					GetDownloadManager.getInstance().start(lDownloadCommand);
					notifyItemChanged(lSelectPosition);
				}
			}
		}
	}

	/**
	 * @category 退出选择模式的话停止所有进行中/排队中的下载
	 */
	public void stopDownload() {
		// Only selected positions with a cached command are checked; each running or waiting one
		// is stopped with tag state 1 so it binds as paused.
		for (int lSelectPosition : mSelectedList) {
			GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(lSelectPosition);
			if(lDownloadCommand != null) {
				if (!lDownloadCommand.isDownloaded()) {
					if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null
							|| GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
						DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
						lDownloadTag.mState = 1;
						GetDownloadManager.getInstance().stop(lDownloadCommand, null);
						notifyItemChanged(lSelectPosition);
					}
				}
			}
		}
		// The downloading list is emptied afterwards, unselected positions included.
		mDownloadingList.clear();
	}

	/**
	 * 全选或不选，参照上一次的选择状态
	 */
	public int selectAllSwitch() {
		// Clears the selection when everything was selected and returns 0; otherwise selects every
		// position that is not downloaded and returns 1. An empty list returns 0 without changes.
		int lBaseSize = baseAppInfoList.size();
		if (lBaseSize > 0) {
			boolean lPreviousSelectAll = isSelectAll();
			mSelectedList.clear();
			if (!lPreviousSelectAll) {
				for (int i = 0; i < lBaseSize; i++) {
					if (!mDownloadedList.contains(i) && !mSelectedList.contains(i)) {
						mSelectedList.add(i);
					}
				}
			}
			notifyDataSetChanged();
			return lPreviousSelectAll ? 0 : 1;
		}
		return 0;
	}

	public int getSelectedSize() {
		return mSelectedList.size();
	}

	public boolean isDownloading() {
		return !ArrayUtil.isEmpty(mDownloadingList);
	}

	public boolean isDownloadedAll() {
		// An empty list never counts as fully downloaded.
		return (baseAppInfoList.size()!=0 && mDownloadedList.size() == baseAppInfoList.size());
	}

	// ===================ViewHolder===================
	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageapp;
		private ProgressBar imagecover;
		private ImageView imagebtn;
		private RelativeLayout rl_box;
		private ImageView iv_selected; // 复选框

		public ViewHolder(View convertView) {
			super(convertView);
			rl_box = (RelativeLayout) convertView.findViewById(R.id.rl_box);
			imageapp = (ImageView)convertView.findViewById(R.id.item_painting_image);
			imagecover = (ProgressBar)convertView.findViewById(R.id.item_painting_cover);
			imagebtn = (ImageView)convertView.findViewById(R.id.item_painting_btn);
			iv_selected = (ImageView)convertView.findViewById(R.id.detail_list_item_selected_iv);
			// Both listeners sit on rl_box, whose tag carries the position set in
			// onBindViewHolder.
			rl_box.setOnClickListener(PaintingGVAdapter.this);
			rl_box.setOnLongClickListener(PaintingGVAdapter.this);
		}

	}
}
