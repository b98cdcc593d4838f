/*
 * Declares a binder interface; every method can throw RemoteException, so callers across a process
 * boundary must handle it. a(s) takes an s listener and w0() returns one.
 */
package c.b.b.c.i.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface p extends IInterface {
    boolean B0() throws RemoteException;
    float J0() throws RemoteException;
    float U0() throws RemoteException;
    void a(s listener) throws RemoteException;
    int b() throws RemoteException;
    void g(boolean muted) throws RemoteException;
    boolean h0() throws RemoteException;
    float j0() throws RemoteException;
    void p() throws RemoteException;
    void pause() throws RemoteException;
    boolean t0() throws RemoteException;
    s w0() throws RemoteException;
}
