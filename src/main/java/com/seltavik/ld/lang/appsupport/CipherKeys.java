package com.seltavik.ld.lang.appsupport;

/**
 * Holder of the AES key AppHelper.decryptString uses. The key is not in this source, so it is
 * left empty here: nothing can be decrypted with it.
 */
public final class CipherKeys {

    public static final byte[] aesKey = new byte[0];
}
