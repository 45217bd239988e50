/*
 * Match participant; toInt gives its wire value (FIRST 1, SECOND 2, UNKNOWN 0), matching
 * first_turn_player.
 */
package com.my.mcgc;

public enum MCGCMatchParticipant {
    UNKNOWN, FIRST, SECOND;

    int toInt() {
        switch (this) {
            case FIRST:
                return 1;
            case SECOND:
                return 2;
            default:
                return 0;
        }
    }
}
