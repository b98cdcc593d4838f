/*
 * Writes up to three optional integers as fields 1, 2 and 3 in a(), and sums their encoded sizes
 * in c().
 */
package c.b.b.c.i.a;

import java.io.IOException;

public final class hx1 extends df1<hx1> {
    public Integer c_4 = null;
    public Integer d = null;
    public Integer e = null;

    public hx1() {
        b = null;
        a = -1;
    }

    @Override
    public final void a(bf1 output) throws IOException {
        // Null fields are skipped in both a() and c(), so the size c() reports stays in step with
        // what a() writes only if both methods keep the same checks.
        Integer num = c_4;
        if (num != null) {
            output.b(1, num.intValue());
        }
        num = d;
        if (num != null) {
            output.b(2, num.intValue());
        }
        num = e;
        if (num != null) {
            output.b(3, num.intValue());
        }
        // The superclass content is written after fields 1 to 3, and c() likewise starts from
        // super.c().
        super.a(output);
    }

    @Override
    public final int c() {
        int computeSize = super.c();
        Integer num = c_4;
        if (num != null) {
            computeSize += bf1.c(1, num.intValue());
        }
        num = d;
        if (num != null) {
            computeSize += bf1.c(2, num.intValue());
        }
        num = e;
        if (num != null) {
            return computeSize + bf1.c(3, num.intValue());
        }
        return computeSize;
    }
}
