package cn.zalrabex.statistics.util;

/**
 * 发布时,在外部将DEBUG设置为false以关闭日志
 */
public class StaticsConfig {
	/**
	 * Overwritten with LogUtil.isOutShow whenever StaticsProxy.initForSino completes Sino setup.
	 */
	public static boolean DEBUG = true;// true是开启 false 是关闭

	private StaticsConfig() {
	}
}
