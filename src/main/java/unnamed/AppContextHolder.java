/*
 * Bundles a level, an Android Context and a text in final fields, beside one static
 * SharedPreferences slot shared by all code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppContextHolder
{
    public static SharedPreferences prefs;

    public final Context context;
    public final int level;
    public final String text;

    public AppContextHolder(int level, Context context, String text) {
        this.context = context;
        this.level = level;
        this.text = text;
    }
}
