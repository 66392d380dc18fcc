/*
 * Abstract ByteCodec subtype whose subclasses must implement decode returning bytes.
 */
package com.galtenex.vccard.algorithm;

public abstract class AbstractDigest extends ByteCodec {
	
	@Override
	public abstract byte[] decode();
}
