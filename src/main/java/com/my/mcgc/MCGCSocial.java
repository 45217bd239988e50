/*
 * Lists the social networks a player can authorize with and converts each one to a lowercase name
 * for requests, and back again. getSocialName and fromString round-trip exactly for every
 * constant: each name maps back to its own constant, and UNKNOWN goes out as "unknown" and comes
 * back through the default branch.
 */
package com.my.mcgc;

/**
 * Social network from which to authorize or propose authorization.
 */
public enum MCGCSocial {
    /**
     * UNKNOWN is the fallback that fromString gives for null or unrecognized names.
     */
    UNKNOWN,

    /** Facebook social network */
    FACEBOOK,

    /** Twitter social network */
    TWITTER,

    /** Odnoklassniki social network */
    ODNOKLASSNIKI,

    /** Mail.ru social network */
    MAILRU,

    /** Vkontakte social network */
    VKONTAKTE,

    /** Google Plus social network */
    GOOGLE_PLUS,

    /** Google Games */
    GOOGLE_GAMES,

    /** MY.com authorization. */
    MY_COM,

    /** ICQ authorization. */
    ICQ;

    /**
     * Some names differ from the constant spelling: MY_COM becomes "mycom", and GOOGLE_PLUS
     * becomes "google_plus".
     */
    String getSocialName() {
        String name;

        switch (this) {
            case FACEBOOK:
                name = "facebook";
                break;
            case TWITTER:
                name = "twitter";
                break;
            case ODNOKLASSNIKI:
                name = "odnoklassniki";
                break;
            case MAILRU:
                name = "mailru";
                break;
            case VKONTAKTE:
                name = "vkontakte";
                break;
            case GOOGLE_PLUS:
                name = "google_plus";
                break;
            case GOOGLE_GAMES:
                name = "google_games";
                break;
            case MY_COM:
                name = "mycom";
                break;
            case ICQ:
                name = "icq";
                break;
            // Every other constant has its own case, so only UNKNOWN reaches this branch.
            default:
                name = "unknown";
                break;
        }

        return name;
    }

    static MCGCSocial fromString(String social) {
        MCGCSocial result;

        // Needed because a switch on a null String throws NullPointerException.
        if (social == null) {
            result = MCGCSocial.UNKNOWN;
        }
        else {
            // String cases match with equals, so they are case-sensitive: "Facebook" or "FACEBOOK"
            // yields UNKNOWN.
            switch (social) {
                case "facebook":
                    result = MCGCSocial.FACEBOOK;
                    break;
                case "twitter":
                    result = MCGCSocial.TWITTER;
                    break;
                case "odnoklassniki":
                    result = MCGCSocial.ODNOKLASSNIKI;
                    break;
                case "mailru":
                    result = MCGCSocial.MAILRU;
                    break;
                case "vkontakte":
                    result = MCGCSocial.VKONTAKTE;
                    break;
                case "google_plus":
                    result = MCGCSocial.GOOGLE_PLUS;
                    break;
                case "google_games":
                    result = MCGCSocial.GOOGLE_GAMES;
                    break;
                case "mycom":
                    result = MCGCSocial.MY_COM;
                    break;
                case "icq":
                    result = MCGCSocial.ICQ;
                    break;
                default:
                    result = MCGCSocial.UNKNOWN;
                    break;
            }
        }

        return result;
    }
}
