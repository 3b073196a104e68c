// Stand-in for the Adjust SDK (not the real one): told of a new attribution from Adjust's server (none here).
package com.adjust.sdk;

public interface OnAttributionChangedListener {

    void onAttributionChanged(AdjustAttribution attribution);
}
