/*
 * Carries a callback's value and a done flag; setValue and complete each wake one thread waiting
 * on this object's monitor, while markDone only sets the flag.
 */
package com.lormevio.nets;

public class BlockingResult<T> {
    /**
     * 代表回掉是否已经被调用
     */
    private boolean done = false;

    public boolean isDone() {
        return done;
    }

    public void complete() {
        done = true;
        synchronized (this) {
            this.notify();
        }
    }

    public void markDone() {
        done = true;
    }

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        synchronized (this) {
            this.notify();
        }
    }


}
