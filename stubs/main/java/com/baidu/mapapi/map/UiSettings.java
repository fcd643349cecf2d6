// Stand-in for the Baidu map SDK's UiSettings. The stand-in map has no compass and no gestures
// (taps only), so there is nothing to switch.
package com.baidu.mapapi.map;

public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
