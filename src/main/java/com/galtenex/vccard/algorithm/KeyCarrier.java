/*
 * Empty marker interface with no methods; KeyHolder implements it.
 */
package com.galtenex.vccard.algorithm;

public interface KeyCarrier {
}
