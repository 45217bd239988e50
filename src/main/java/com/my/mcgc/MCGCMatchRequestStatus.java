/*
 * Matchmaking request status; fromInt maps server req_status 0, 1 and 2 to CREATED,
 * WAITING_FOR_CONFIRM and READY_TO_PLAY, anything else to NOT_CREATED, and never returns DELETED.
 */
package com.my.mcgc;

public enum MCGCMatchRequestStatus {
    NOT_CREATED,
    CREATED,
    WAITING_FOR_CONFIRM,
    READY_TO_PLAY,
    DELETED;

    static MCGCMatchRequestStatus fromInt(int value) {
        switch (value) {
            case 0 : return CREATED;
            case 1 : return WAITING_FOR_CONFIRM;
            case 2 : return READY_TO_PLAY;
            default : return NOT_CREATED;
        }
    }
}
