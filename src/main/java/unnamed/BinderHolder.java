/*
 * Carries a ServiceInterface across a Parcel as a strong binder. Reading resolves the binder to
 * the in-process implementation when queryLocalInterface finds one, and otherwise wraps it in a
 * proxy. Writing substitutes an empty BinderStub when no binder is set, so the parcel always holds
 * a non-null binder.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class BinderHolder implements Parcelable {

    public ServiceInterface binder;

    public BinderHolder(Parcel in) {
        IBinder remote = in.readStrongBinder();
        ServiceInterface service;
        if (remote == null) {
            service = null;
        } else {
            // Use the local implementation directly when the binder lives in this process
            IInterface local = remote.queryLocalInterface(ServiceInterface.DESCRIPTOR);
            service = local instanceof ServiceInterface ? (ServiceInterface) local : new ServiceInterface.Stub.Proxy(remote);
        }
        binder = service;
    }

    public final class BinderStub extends ServiceInterface.Stub {

    }

    public static final Creator<BinderHolder> CREATOR = new Creator<BinderHolder>() {
        @Override
        public BinderHolder createFromParcel(Parcel in) {
            return new BinderHolder(in);
        }

        @Override
        public BinderHolder[] newArray(int size) {
            return new BinderHolder[size];
        }
    };

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Locking makes the null check and the stub assignment one step, so concurrent writes
        // share a single stub.
        synchronized (this) {
            if (binder == null) {
                binder = new BinderStub();
            }
            dest.writeStrongBinder(binder.asBinder());
        }
    }

    /**
     * Called with a result; does nothing unless overridden.
     *
     * @param resultCode the result code
     * @param resultData the result data
     */
    public void onResult(int resultCode, Bundle resultData) {
    }

}
