// Stand-in for the WeChat pay wrapper (cn.zalrabex.paywx) around the WeChat SDK, which no registry serves.
package cn.zalrabex.paywx;

import cn.zalrabex.paybase.DefaultGenericPayListener;

/** Listener of a WeChat payment: success, cancel or error. */
public class DefaultWXPayListener extends DefaultGenericPayListener {
}
