package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last time sync in shared preferences, so it outlives the process.
 */
public final class PrefsTimeCache implements TimeSource.Cache {
    private final SharedPreferences preferences;

    public PrefsTimeCache(Context context) {
        preferences = context.getSharedPreferences("time_cache", Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
