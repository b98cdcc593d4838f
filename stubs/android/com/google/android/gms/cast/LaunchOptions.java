// Stand-in for the Cast SDK's LaunchOptions (no options are used here).
package com.google.android.gms.cast;

public class LaunchOptions {
    public LaunchOptions() {
    }
}
