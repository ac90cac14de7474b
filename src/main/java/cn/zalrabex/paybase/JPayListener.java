package cn.zalrabex.paybase;

/**
 * Result of a payment, whichever pay channel ran it.
 */
public interface JPayListener {

    void onPaySuccess();

    void onPayCancel();

    void onPayError(int aErrorCode, String aMessage);
}
