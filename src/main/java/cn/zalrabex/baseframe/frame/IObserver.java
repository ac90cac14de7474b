package cn.zalrabex.baseframe.frame;

/**
 * Receives the changes an {@link ObservableDefault} reports.
 */
public interface IObserver {

    void update(Object aObject);
}
