package cn.zalrabex.baseframe.server.entity;

/**
 * Envelope of a server reply: the result flag ("data" goes to an
 * {@link IServerDataBean}). Known failure flags: 101001 not logged in, 102002 already bought.
 */
public class ServerResultBean {

    private int mFlag;

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int aFlag) {
        mFlag = aFlag;
    }
}
