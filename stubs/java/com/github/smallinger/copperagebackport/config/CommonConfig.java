// Stand-in for the backport's CommonConfig (a small replacement written from the mod's calls, not the real class):
// the backport's defaults, which a test may change.
package com.github.smallinger.copperagebackport.config;

public final class CommonConfig {
    public static int weatheringTickFrom = 504_000;
    public static int weatheringTickTo = 552_000;
    public static int golemTransportStackSize = 16;

    private CommonConfig() {
    }

    public static int weatheringTickFrom() { return weatheringTickFrom; }
    public static int weatheringTickTo() { return weatheringTickTo; }
    public static int golemTransportStackSize() { return golemTransportStackSize; }
}
