/*
 * Returns the signal strength reported by the given network capabilities.
 */
package unnamed;

import android.net.NetworkCapabilities;

public final class NetworkSignalStrength {

    public static int getSignalStrength(NetworkCapabilities networkCapabilities){
        return networkCapabilities.getSignalStrength();
    }
}
