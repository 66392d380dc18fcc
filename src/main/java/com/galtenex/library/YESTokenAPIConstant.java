package com.galtenex.library;

/**
 * Base of the app's YESsafeTokenConstant.
 */
public class YESTokenAPIConstant {
}
