package c.b.b.c.i.a;

/**
 * Each get() builds a new ny around a fresh value from the fk provider.
 */
public final class oy implements cg1 {
    public final mg1<fk> a;

    public oy(mg1<fk> fkFactory) {
        this.a = fkFactory;
    }

    @Override
    public final Object get() {
        ny wrapper = new ny(this.a.get());
        return wrapper;
    }
}
