package com.callelin.caller_announcer.ui;

/**
 * Held by Fragment2 and not yet used there.
 */
public class Utility {
}
