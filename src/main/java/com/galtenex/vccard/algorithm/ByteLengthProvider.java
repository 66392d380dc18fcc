/*
 * Extends Digest with one method reporting a length in bytes.
 */
package com.galtenex.vccard.algorithm;

public interface ByteLengthProvider
    extends Digest
{
    int getByteLength();
}
