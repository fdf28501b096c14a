/*
 * Stand-in for Taboola's Android SDK, which no registry serves: only the members the app calls.
 * It reaches no ad service and shows nothing.
 */
package com.taboola.android;

public final class Taboola {

    private Taboola() {
    }

    /** The real SDK checks its setup here; the stand-in has nothing to check. */
    public static void verifyIntegration(boolean enabled) {
    }
}
