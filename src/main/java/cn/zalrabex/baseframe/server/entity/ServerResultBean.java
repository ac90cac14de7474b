package cn.zalrabex.baseframe.server.entity;

/**
 * Envelope of a server reply: the result flag and its message ("data" goes to an
 * {@link IServerDataBean}). Known failure flags: 101001 not logged in, 102002 already bought.
 */
public class ServerResultBean {

    private int mFlag;
    private String mMsg;

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int aFlag) {
        mFlag = aFlag;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String aMsg) {
        mMsg = aMsg;
    }

    @Override
    public String toString() {
        return "ServerResultBean{flag=" + mFlag + ", msg=" + mMsg + "}";
    }
}
