/*
 * Copies the key array at construction and hands that same copy out from getKey, so callers share
 * it.
 */
package com.galtenex.vccard.algorithm;

public final class KeyHolder
        implements KeyCarrier {
    private byte[] key;

    public KeyHolder(byte[] key) {
        this(key, key.length);
    }

    private KeyHolder(byte[] key, int keyLen) {
        this.key = new byte[keyLen];
        System.arraycopy(key, 0, this.key, 0, keyLen);
    }

    public final byte[] getKey() {
        return this.key;
    }
}
