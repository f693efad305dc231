package com.fenlerel.util;

/**
 * What a LifecycleReceiver does with broadcasts that arrive while it is not started: NONE is
 * registered only while started and so gets none; ALL queues every one, FIRST keeps only the first
 * and LAST only the latest, to be delivered on start. The ordinals are read in
 * LifecycleReceiver.onReceive, so the order must stay.
 */
public enum StartCall {
    NONE,
    ALL,
    FIRST,
    LAST
}
