package com.google.android.gms.games;

/** Stand-in for a Play Games player: its id, name and the Google account it belongs to. */
public class Player {
    private final String mPlayerId;
    private final String mDisplayName;
    private final String mAccountName;

    public Player(String playerId, String displayName, String accountName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
        mAccountName = accountName;
    }

    public String getPlayerId() { return mPlayerId; }
    public String getDisplayName() { return mDisplayName; }
    public String getAccountName() { return mAccountName; }
    public String getIconImageUrl() { return "https://games.example/avatar/" + mPlayerId + ".png"; }
}
