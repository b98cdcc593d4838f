// Stand-in for the BottomBar library's OnTabSelectListener.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
