/*
 * Provider singleton whose get() builds a new oj on each call and returns it cast to qj.
 */
package c.b.b.c.i.a;

public final class hy implements cg1 {
    public static final hy a = new hy();

    public static qj a() {
        oj instance = new oj();
        b.r.k.n.a(instance, "Cannot return null from a non-@Nullable @Provides method");
        return (qj) instance;
    }

    @Override
    public final Object get() {
        return a();
    }
}
