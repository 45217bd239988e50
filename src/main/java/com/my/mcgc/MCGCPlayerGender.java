/*
 * Converts player gender to and from the integer codes used in requests and replies: 0 unknown, 1
 * male, 2 female; any other code reads back as UNKNOWN.
 */
package com.my.mcgc;

public enum MCGCPlayerGender {
    /**
     * Player's gender is unknown
     */
    UNKNOWN,
    /**
     * Player is male
     */
    MALE,
    /**
     * Player is female
     */
    FEMALE;

    int toInt() {
        switch (this) {
            case MALE:
                return 1;
            case FEMALE:
                return 2;
            case UNKNOWN:
            default:
                return 0;
        }
    }

    static MCGCPlayerGender fromInt(int _gender) {
        switch (_gender) {
            case 1:
                return MALE;
            case 2:
                return FEMALE;
            case 0:
            default:
                return UNKNOWN;
        }
    }
}
