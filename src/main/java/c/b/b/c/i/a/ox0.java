/*
 * Starts every ks0 adapter configured for the request's f key and gathers their outcomes into one
 * future. The constructor picks the ks0 list from the fs0 config, or an empty list when the key is
 * absent. When the p1.c1 flag is off, a() returns a zn over null. Otherwise it runs a Callable on
 * eo that creates one ko per adapter, bounds each with a timeout and schedules the adapter call on
 * eo. Once that list exists, a vn over the futures is chained to xn(sx0) to build the result.
 */
package c.b.b.c.i.a;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ox0 implements dy0<nx0> {
    public final List<ks0> c_4;
    public final eo a;
    public final ScheduledExecutorService b_4;
    public String f;
    public final Context d;
    public final x01 e;

    public ox0(
        eo executorService,
        ScheduledExecutorService scheduledExecutorService,
        String appId,
        fs0 config,
        Context context,
        x01 request) {
        this.a = executorService;
        this.b_4 = scheduledExecutorService;
        this.f = appId;
        this.d = context;
        this.e = request;
        // Keyed by the request's f value; with no match, a() creates no futures and its Callable
        // returns an empty list.
        if (config.c.containsKey(request.f)) {
            this.c_4 = config.c.get(request.f);
        } else {
            this.c_4 = Collections.emptyList();
        }
    }

    @Override
    public final ao<nx0> a() {
        if (!iy1.i.f.a(p1.c1).booleanValue()) {
            return new zn<>(null);
        }
        eo exec = this.a;
        Callable flows = () -> {
            List initializationFutures = new ArrayList<>();
            for (ks0 cfg : c_4) {
                ko resultFuture = new ko<>();
                ls0 listener = new ls0(cfg, resultFuture);
                Bundle requestBundle = e.d.m;
                // Each adapter's bundle is looked up in the request's e.d.m under cfg.a; when
                // there is no request bundle, null is passed.
                Bundle adapterBundle = requestBundle == null ? null : requestBundle.getBundle(cfg.a);
                // each adapter's result is bounded by its own timeout on the scheduler
                ao timeoutFuture = b.r.k.n.a(
                    resultFuture,
                    iy1.i.f.a(p1.b1).longValue(),
                    TimeUnit.MILLISECONDS,
                    b_4);
                // The timeout-bounded future is collected, not resultFuture itself, so a silent
                // adapter is cut off after p1.b1 milliseconds.
                initializationFutures.add(timeoutFuture);
                Bundle finalAdapterBundle = adapterBundle;
                this.a.execute(
                    () -> {
                        try {
                            cfg.c.a(
                                new c.b.b.c.f.b_2(this.d),
                                f,
                                finalAdapterBundle,
                                cfg.b,
                                this.e.e,
                                listener);
                        } catch (Exception e) {
                            // A throwing adapter call is reported through resultFuture rather than
                            // escaping the executor task, and is logged with b.r.k.n.b.
                            resultFuture.a(new Exception("Error calling adapter"));
                            b.r.k.n.b("", e);
                        }
                    });
            }
            return initializationFutures;
        };

        // The chaining runs only after the Callable has returned the full list, so every adapter
        // is already scheduled before vn is built.
        return b.r.k.n.a(((io) exec).a(flows), (fn<List, Object>) statuses -> {
            vn allFutures = new vn(statuses);
            return b.r.k.n.a(
                allFutures.a,
                new xn(new sx0(statuses)),
                this.a);
        }, this.a);
    }
}
