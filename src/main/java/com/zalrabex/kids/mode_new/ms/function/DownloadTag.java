/*
 * Holds a position and a state value together as one mutable pair.
 */
package com.zalrabex.kids.mode_new.ms.function;

public class DownloadTag {
    public int mPos;
    public int mState;
    public DownloadTag(int pos, int state) {
        mPos = pos;
        mState = state;
    }
}
