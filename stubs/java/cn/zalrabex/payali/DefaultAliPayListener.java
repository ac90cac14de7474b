// Stand-in for the Alipay wrapper (cn.zalrabex.payali) around the Alipay SDK, which no registry serves.
package cn.zalrabex.payali;

import cn.zalrabex.paybase.DefaultGenericPayListener;

/** Listener of an Alipay payment: success, cancel or error. */
public class DefaultAliPayListener extends DefaultGenericPayListener {
}
