package com.tencent.mid.api;

/**
 * Stand-in for the device-id SDK's content provider class (not served). Only its name is used:
 * MidStore takes another app's content provider as a mid source when the provider's class has
 * this name.
 */
public final class MidProvider {
}
