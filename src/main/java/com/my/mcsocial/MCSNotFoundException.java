/*
 * Code -3; e.g. ("score of leaderboard", "abc") gives "Can't find score of leaderboard with id
 * 'abc'".
 */
package com.my.mcsocial;

public class MCSNotFoundException extends MCSocialException {
    public MCSNotFoundException(String what, String id) {
        super(-3, String.format("Can't find %s with id '%s'", what, id));
    }
}
