package com.my.mcgc;

/**
 * Represents MCGC match status
 */
public enum MCGCMatchStatus {
    /**
     * Represents newly created match.
     */
    CREATED,
    /**
     * Represents match when first player makes his turn.
     */
    FIRST_PLAYER_TURN,
    /**
     * Represents match when second player makes his turn.
     */
    SECOND_PLAYER_TURN,
    /**
     * Represents finished match.
     */
    FINISHED;

    /**
     * Maps the server's numeric status: 1, 2 and 3 give the later constants in declaration order,
     * while 0 and any unknown code give CREATED.
     */
    static MCGCMatchStatus fromInt(int _status) {
        switch (_status) {
            case 0:
            default:
                return CREATED;
            case 1:
                return FIRST_PLAYER_TURN;
            case 2:
                return SECOND_PLAYER_TURN;
            case 3:
                return FINISHED;
        }
    }
}
