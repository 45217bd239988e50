/*
 * Match list filter whose toInt gives the opened value sent by MCGCMatch.load: ALL 0, NOT_FINISHED
 * 1, FINISHED 2.
 */
package com.my.mcgc;

public enum MCGCMatchFilter {
    ALL, NOT_FINISHED, FINISHED;

    int toInt() {
        switch (this) {
            case NOT_FINISHED:
                return 1;
            case FINISHED:
                return 2;
            default:
                return 0;
        }
    }
}
