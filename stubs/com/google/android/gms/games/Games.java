// Stand-in for Google Play services' Games API (Play services is not served by any registry):
// achievements unlocked through a connected client are recorded; signOut forgets the device's account.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class Games {
    public static final Object API = "games";

    public static void signOut(GoogleApiClient client) {
        check(client);
        GoogleApiClient.chooseAccount(null);
    }

    static void check(GoogleApiClient client) {
        if (!client.isConnected() || !client.apis.contains(API))
            throw new IllegalStateException("GoogleApiClient is not connected to the Games API");
    }

    public static class Achievements {
        public static final List<String> unlocked = new ArrayList<String>();

        public static void unlock(GoogleApiClient client, String id) {
            check(client);
            unlocked.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            check(client);
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }
}
