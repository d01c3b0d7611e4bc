// Stand-in for the ads library's ad sizes, which can't be had here: only the banner size.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
