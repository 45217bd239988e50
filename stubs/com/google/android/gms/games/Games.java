package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games service, in memory: the players it knows, the one signed in on this
 * device, and (in {@link Achievements} and {@link Leaderboards}) achievements and leaderboards.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final Players Players = new PlayersImpl();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    private static final Map<String, Player> mPlayers = new LinkedHashMap<>();
    private static Player mSignedIn;

    private Games() {
    }

    public static final class GamesOptions {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * The flag is ignored; this stub shows no popup.
             */
            public Builder setShowConnectingPopup(boolean show) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    /** The user signs this player in on the device (what the sign-in screen does). */
    public static synchronized void signIn(Player player) {
        mPlayers.put(player.getPlayerId(), player);
        mSignedIn = player;
    }

    public static synchronized Player signedInPlayer() {
        return mSignedIn;
    }

    static synchronized Player player(String id) {
        return mPlayers.get(id);
    }

    public static synchronized PendingResult<Status> signOut(GoogleApiClient client) {
        boolean signedIn = mSignedIn != null && client.isConnected();
        if (signedIn) {
            mSignedIn = null;
        }
        return new PendingResult<>(new Status(signedIn ? 0 : 4));
    }

    /**
     * Unlike the real call, no GET_ACCOUNTS permission is needed here.
     */
    public static String getCurrentAccountName(GoogleApiClient client) {
        return checkedPlayer(client).getAccountName();
    }

    /** The signed-in player; like the real API, a client that is not connected throws. */
    public static Player checkedPlayer(GoogleApiClient client) {
        Player player = signedInPlayer();
        if (!client.isConnected() || player == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return player;
    }

    private static final class PlayersImpl implements Players {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            return checkedPlayer(client);
        }

        @Override
        public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
            checkedPlayer(client);
            Player player = player(playerId);
            final PlayerBuffer buffer = new PlayerBuffer(player == null ? new ArrayList<Player>()
                    : Collections.singletonList(player));
            final Status status = new Status(player == null ? 4004 : 0);
            return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
                @Override
                public PlayerBuffer getPlayers() {
                    return buffer;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }
}
