/*
 * Provides a set of w70<t40> that contains the gz listener paired with the executor when a
 * JSONObject is available, and an empty set otherwise. Callers always get a set and never null.
 */
package c.b.b.c.i.a;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class oz implements cg1 {
    public final mg1<gz> a;
    public final mg1<Executor> b_4;
    public final mg1<JSONObject> c;

    public oz(
        mg1<gz> gzProvider, mg1<Executor> executorProvider, mg1<JSONObject> jsonProvider) {
        this.a = gzProvider;
        this.b_4 = executorProvider;
        this.c = jsonProvider;
    }

    @Override
    public final Object get() {
        Set<w70<t40>> eventRef;
        // All three providers are queried before the check, so a gz and an Executor are obtained
        // even when the JSON is null.
        gz listener = a.get();
        Executor executor = b_4.get();
        JSONObject json = c.get();
        // the listener is only registered when a JSON config is present
        if (json != null) {
            eventRef = Collections.singleton(new w70<t40>(listener, executor));
        } else {
            eventRef = Collections.emptySet();
        }
        b.r.k.n.a(eventRef, "Cannot return null from a non-@Nullable @Provides method");
        return eventRef;
    }
}
