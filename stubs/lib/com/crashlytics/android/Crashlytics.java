/*
 * Stand-in for the crash-report SDK's kit.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
