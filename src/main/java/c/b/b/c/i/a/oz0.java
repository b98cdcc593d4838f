/*
 * Combines two futures into an mz0 pair. call() blocks on the first and then the second get(); if
 * either failed, its ExecutionException propagates, and a value that is not a String throws
 * ClassCastException.
 */
package c.b.b.c.i.a;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class oz0 implements Callable {
    public final ao a;
    public final ao b;

    @Override
    public final Object call() throws InterruptedException, ExecutionException {
        Future firstFuture = this.a;
        Future secondFuture = this.b;
        mz0 pair =
            new mz0((String) firstFuture.get(), (String) secondFuture.get());
        return pair;
    }

    public oz0(ao future1, ao future2) {
        this.a = future1;
        this.b = future2;
    }
}
