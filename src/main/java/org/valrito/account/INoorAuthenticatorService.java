/*
 * Android service whose onBind returns the IBinder of an AuthenticatorBinder, newly created for
 * this service on every bind.
 */
package org.valrito.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AuthenticatorBinder;

public class INoorAuthenticatorService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return new AuthenticatorBinder(this).getIBinder();
    }
}
