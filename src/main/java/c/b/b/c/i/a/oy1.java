/*
 * Declares one callback, a(r3), through which implementers receive an r3 value.
 */
package c.b.b.c.i.a;

public interface oy1 {

    void a(r3 result);
}
