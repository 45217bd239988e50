package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a buffer of loaded players; closing it releases them. */
public class PlayerBuffer {
    private List<Player> mPlayers;

    public PlayerBuffer(List<Player> players) {
        mPlayers = new ArrayList<>(players);
    }

    public int getCount() {
        return mPlayers.size();
    }

    public Player get(int index) {
        return mPlayers.get(index);
    }

    public void close() {
        mPlayers = new ArrayList<>();
    }
}
