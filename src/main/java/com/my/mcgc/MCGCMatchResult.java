/*
 * Match outcome, converted to and from the finish_status integer that MCGCMatch sends in finish
 * and reads back when it fills match fields.
 */
package com.my.mcgc;

public enum MCGCMatchResult {
    UNKNOWN,
    TIE,
    FIRST_PLAYER_WIN,
    SECOND_PLAYER_WIN,
    FIRST_PLAYER_SURRENDER,
    SECOND_PLAYER_SURRENDER,
    FIRST_PLAYER_TIMEOUT_LOSE,
    SECOND_PLAYER_TIMEOUT_LOSE;

    /**
     * Codes 1 to 7 follow the declaration order after UNKNOWN, e.g. FIRST_PLAYER_SURRENDER is 4;
     * UNKNOWN is sent as 0.
     */
    int toInt() {
        switch (this) {
            case TIE :
                return 1;
            case FIRST_PLAYER_WIN:
                return 2;
            case SECOND_PLAYER_WIN:
                return 3;
            case FIRST_PLAYER_SURRENDER:
                return 4;
            case SECOND_PLAYER_SURRENDER:
                return 5;
            case FIRST_PLAYER_TIMEOUT_LOSE:
                return 6;
            case SECOND_PLAYER_TIMEOUT_LOSE:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Inverse of toInt for 0 to 7, so converting any constant to an integer and back returns it
     * unchanged; any other integer, such as 8 or -1, becomes UNKNOWN.
     */
    static MCGCMatchResult fromInt(int value) {
        switch (value) {
            case 1 :
                return TIE;
            case 2 :
                return FIRST_PLAYER_WIN;
            case 3 :
                return SECOND_PLAYER_WIN;
            case 4 :
                return FIRST_PLAYER_SURRENDER;
            case 5 :
                return SECOND_PLAYER_SURRENDER;
            case 6 :
                return FIRST_PLAYER_TIMEOUT_LOSE;
            case 7 :
                return SECOND_PLAYER_TIMEOUT_LOSE;
            default:
                return UNKNOWN;
        }
    }
}
