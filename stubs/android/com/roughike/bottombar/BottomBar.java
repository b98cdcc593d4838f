// Stand-in for the BottomBar library: a row of tabs read from the XML resource named by bb_tabXmlResource.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import live.playerlatino.R;

/**
 * Tabs here are plain TextViews laid out with equal weight, and no styling attribute other than
 * bb_tabXmlResource is read. Tapping the current tab does nothing here, where the library would
 * tell an OnTabReselectListener, which this stub lacks.
 */
public class BottomBar extends LinearLayout {
    private final List<TextView> tabs = new ArrayList<>();
    private int currentIndex;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXmlResource = attributes.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        attributes.recycle();
        if (tabXmlResource != 0) {
            addTabs(tabXmlResource);
        }
    }

    // Each <tab> gives id, title (text or string resource) and an optional icon.
    private void addTabs(int tabXmlResource) {
        try (XmlResourceParser parser = getContext().getResources().getXml(tabXmlResource)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !parser.getName().equals("tab")) {
                    continue;
                }
                int titleResource = parser.getAttributeResourceValue(null, "title", 0);
                int icon = parser.getAttributeResourceValue(null, "icon", 0);
                TextView tab = new TextView(getContext());
                tab.setId(parser.getAttributeResourceValue(null, "id", NO_ID));
                tab.setText(titleResource != 0 ? getContext().getString(titleResource) : parser.getAttributeValue(null, "title"));
                tab.setGravity(Gravity.CENTER);
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
                final int index = tabs.size();
                tab.setOnClickListener(v -> selectTab(index));
                tabs.add(tab);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read the tabs of the BottomBar", e);
        }
        showSelection();
    }

    private void selectTab(int index) {
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        showSelection();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(getCurrentTabId());
        }
    }

    private void showSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == currentIndex);
            tabs.get(i).setAlpha(i == currentIndex ? 1f : 0.6f);
        }
    }

    // As the library does, the listener hears of the current tab at once.
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (!tabs.isEmpty()) {
            listener.onTabSelected(getCurrentTabId());
        }
    }

    public int getCurrentTabId() {
        return tabs.get(currentIndex).getId();
    }
}
