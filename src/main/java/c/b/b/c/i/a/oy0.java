package c.b.b.c.i.a;

import android.content.Context;

/**
 * a() hands this instance to py0 and submits it to the eo executor, returning that submission's ao
 * future.
 */
public final class oy0 implements dy0<ny0> {
    public final eo a;
    public final Context b;

    public oy0(eo executorService, Context context) {
        this.a = executorService;
        this.b = context;
    }

    @Override
    public final ao<ny0> a() {
        return ((io) this.a).a(new py0(this));
    }
}
