package cn.zalrabex.baseframe.frame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a list of observers and notifies them, on the caller's thread, of each change.
 */
public class ObservableDefault {

    /** Copy-on-write, so an observer may remove itself while being notified. */
    private final List<IObserver> mObservers = new CopyOnWriteArrayList<IObserver>();

    public void addObserver(IObserver aObserver) {
        if (aObserver != null && !mObservers.contains(aObserver)) {
            mObservers.add(aObserver);
        }
    }

    public void removeObserver(IObserver aObserver) {
        mObservers.remove(aObserver);
    }

    public void updateObserver(Object aObject) {
        for (IObserver lObserver : mObservers) {
            lObserver.update(aObject);
        }
    }
}
