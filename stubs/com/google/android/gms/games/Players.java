package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Stand-in for the Play Games players API. */
public interface Players {
    interface LoadPlayersResult extends Result {
        PlayerBuffer getPlayers();
    }

    Player getCurrentPlayer(GoogleApiClient client);

    PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId);
}
