/*
 * Holds one mutable reference, null until set() is called, which get() returns unchanged.
 */
package info.belvinex.peaksdk.util;

/**
 * A settable holder, so a final local can carry a value that is only chosen later.
 */
public class FinalizerWrapper<T> {

    private T mValue;

    public void set(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }
}
