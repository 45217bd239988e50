package com.my.mcsocial;

import com.google.android.gms.games.Player;

/** Turns a Play Games player into a social user. */
public class MCSGoogleGamesUser {
    /**
     * Only the id, display name and icon image URL are kept from the player.
     */
    public static MCSUser fromPlayer(Player player) {
        return new MCSUser(player.getPlayerId(), player.getDisplayName(), player.getIconImageUrl());
    }
}
