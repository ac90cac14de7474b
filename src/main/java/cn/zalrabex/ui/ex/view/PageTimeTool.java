/*
 * Adds up how long a page is shown over repeated resume/pause pairs. resume stamps the start time,
 * pause adds the span measured by DateUtil.getUseTime to the running total, and getPageUseTime
 * also adds any span still open.
 */
package cn.zalrabex.ui.ex.view;

import cn.zalrabex.baseframe.utils.DateUtil;

/**
 * 页面停留时间统计(毫秒)-工具类
 * <p/>
 * Base类只负责调用该工具类的暂停、恢复方法<br>
 */
public class PageTimeTool {
	private long mResumeTimeTmp;
	private long mPageUseTime;

	/**
	 * 恢复时调用恢复的方法
	 */
	public void resume() {
		mResumeTimeTmp = System.currentTimeMillis();
	}

	/**
	 * 暂停时调用暂停的方法
	 */
	public void pause() {
		mPageUseTime += DateUtil.getUseTime(mResumeTimeTmp);
		mResumeTimeTmp = 0;
	}

	/**
	 * 获得在该页面停留的时间(毫秒)
	 * 
	 * @return
	 */
	public long getPageUseTime() {
		return mPageUseTime + DateUtil.getUseTime(mResumeTimeTmp);
	}
}
