// Stand-in for the Cast SDK's Session: a connection to a receiver.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
