package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppContextHolder
{
    /**
     * Static, so one preferences object is shared by every instance.
     */
    public static SharedPreferences prefs;

    public final Context context;
    public final int level;
    public final String key;

    public AppContextHolder(int i, Context context, String str) {
        this.context = context;
        this.level = i;
        this.key = str;
    }
}
