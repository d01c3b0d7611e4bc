// Stand-in for the ads library's listener, which can't be had here: callbacks that do nothing
// unless overridden. The stand-in ads never call them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
