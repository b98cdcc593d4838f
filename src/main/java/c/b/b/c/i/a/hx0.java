/*
 * Supplies a gx0 by casting the stored executor to io and passing it an ix0 built around this
 * instance.
 */
package c.b.b.c.i.a;

import android.os.Bundle;

public final class hx0 implements dy0<gx0> {
    public final eo a;
    public final Bundle b;

    public hx0(eo executor, Bundle bundle) {
        this.a = executor;
        this.b = bundle;
    }

    @Override
    public final ao<gx0> a() {
        return ((io) this.a).a(new ix0(this));
    }
}
