package com.supersonic.mediationsdk.logger;

/** Stand-in for Supersonic's logger: only its tags are used. */
public class SupersonicLogger {
    /**
     * Only API here; the SDK's enum has further tags.
     */
    public enum SupersonicTag { API }
}
