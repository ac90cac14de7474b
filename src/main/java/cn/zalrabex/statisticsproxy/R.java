package cn.zalrabex.statisticsproxy;

/**
 * 脚手架R类
 */
public final class R {
}
