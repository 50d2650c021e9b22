package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (not served by any registry): the banner sizes the app
 * asks for (width and height in dp; -1 = full width, -2 = height chosen by the SDK).
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
