package com.ls.artemis.mobile.rechargecardxiaoc.widget;

/**
 * Held by BaseApplication; nothing installs it, so crashes take the system's default path.
 */
public class CrashHandler {
}
