/*
 * Abstract base whose subclasses turn their own state into bytes through encode and decode.
 */
package com.galtenex.vccard.algorithm;

public abstract class ByteCodec {

    public abstract byte[] encode();

    public abstract byte[] decode();

}
