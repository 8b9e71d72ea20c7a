package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each typeface once by path: "assets://fonts/x.ttf" (or a bare path) from the assets,
 * an absolute path from the file system.
 */
public final class FontCache {

    private static FontCache instance;

    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static synchronized FontCache getInstance() {
        if (instance == null)
            instance = new FontCache();
        return instance;
    }

    public synchronized Typeface getTypeface(Context context, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            if (path.startsWith("assets://"))
                typeface = Typeface.createFromAsset(context.getAssets(), path.substring(9));
            else if (path.startsWith("/"))
                typeface = Typeface.createFromFile(path);
            else
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }
}
