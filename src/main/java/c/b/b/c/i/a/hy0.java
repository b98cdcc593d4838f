/*
 * Waits on each future in list order and passes the stored value to every non-null cy0 result,
 * then returns that same value. The first interrupted or failed future is logged and rethrown
 * wrapped in Exception, so signals from later futures are never applied.
 */
package c.b.b.c.i.a;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class hy0 implements Callable {
    public final List a;
    public final Object b_4;

    public hy0(List futures, Object value) {
        this.a = futures;
        this.b_4 = value;
    }

    @Override
    public final Object call() throws Exception {
        Object value = this.b_4;
        Iterator iterator = this.a.iterator();
        while (iterator.hasNext()) {
            // Every list element must be an ao; anything else fails this cast with a
            // ClassCastException, which the catch below does not handle.
            Future future = (ao) iterator.next();
            try {
                cy0 signal = (cy0) future.get();
                if (signal != null) {
                    signal.a(value);
                }
            } catch (InterruptedException | ExecutionException e) {
                b.r.k.n.b("Derive quality signals error.", e);
                throw new Exception(e);
            }
        }
        return value;
    }
}
