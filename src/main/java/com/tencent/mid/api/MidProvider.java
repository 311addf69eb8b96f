package com.tencent.mid.api;

/**
 * Only its name is used: MidStore takes another app's content provider as a mid source when the
 * provider's class has this name.
 */
public final class MidProvider {
}
