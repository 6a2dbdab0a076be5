package com.misavan.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's built-in TabHost shadow fakes addTab and setCurrentTab, so the tab widget
 * gets no indicators. This empty shadow (with RealTabSpec) lets Android's own TabHost code run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
