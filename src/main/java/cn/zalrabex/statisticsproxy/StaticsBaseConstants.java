package cn.zalrabex.statisticsproxy;

/**
 * 统计接口公共常量
 */
public interface StaticsBaseConstants {
	/** 页面统计ID与动作ID之间的分割符 */
	public static final String SEPARATOR = "_";

	/** 执行点击返回按钮的唯一标识 */
	public static final String CLICK_BACK = "50";
	/** 启动应用会话的页面id 现在是首页页面id */
	public static final String PAGE_LOGIN = "50";

}
