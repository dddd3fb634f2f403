/*
 * Builds explicit intents that open MainActivity, optionally carrying a location id, date and time
 * as string extras.
 */
package dj;

import android.content.Context;
import android.content.Intent;

import yo.activity.MainActivity;

public abstract class MainActivityIntents {
    public static Intent getMainActivityIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Each extra is put as given, including null values.
     */
    public static Intent getLocationIntent(Context context, String locationId, String date, String time) {
        Intent intent = getMainActivityIntent(context);
        intent.putExtra("locationId", locationId);
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        return intent;
    }
}
