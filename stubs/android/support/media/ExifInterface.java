package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the support library's android.support.media.ExifInterface (com.android.support:exifinterface,
 * not served by any registry), which Picasso 2.71828 uses to read a local image file's orientation.
 * Hands the calls to the platform's android.media.ExifInterface.
 */
public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
