package cn.zalrabex.statisticsproxy;

/**
 * 统计类型
 */
public enum StaticsType {
	/** SINOANGEL统计 */
	SINO,
	/** UMENG统计 */
	UMENG,
	/** GOOGLE统计 */
	GOOGLE;
}
