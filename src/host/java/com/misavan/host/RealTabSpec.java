package com.misavan.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host part: lets Android's own TabHost.TabSpec code run (see RealTabHost).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
