/*
 * Requests and performs the reader's account sync under the "org.valrito.inoor.sync.reader"
 * authority for the current INoorAccount. requestSync queues a forced, expedited sync whose
 * sync_content bitmask picks the parts to sync; onPerformSync runs those parts on the sync thread
 * and posts a SyncEvent carrying the bits of the parts that reported success. isSyncing reports
 * whether such a sync is running for the current account.
 */
package unnamed;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.SyncResult;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.store.LibrarySync;

public final class NoorSyncAdapter extends AbstractThreadedSyncAdapter
{
    public static final int SYNC_NONE = 0;
    
    public NoorSyncAdapter(final Context context) {
        // The true argument asks the adapter to initialize automatically.
        super(context, true);
    }
    
    /**
     * With no current account nothing is requested. Caller extras are copied first, so force,
     * expedited and sync_content override any keys of the same name.
     */
    public static void requestSync(final int i, final Bundle bundle) {
        final Account currentAccount = INoorAccount.getInstance().currentAccount;
        if (currentAccount != null) {
            final Bundle extras = new Bundle();
            if (bundle != null) {
                extras.putAll(bundle);
            }
            extras.putBoolean("force", true);
            extras.putBoolean("expedited", true);
            extras.putInt("sync_content", i);
            ContentResolver.requestSync(currentAccount, "org.valrito.inoor.sync.reader", extras);
        }
    }
    
    public static boolean isSyncing() {
        final Account currentAccount = INoorAccount.getInstance().currentAccount;
        if (currentAccount != null) {
            for (final SyncInfo syncInfo : ContentResolver.getCurrentSyncs()) {
                if (currentAccount.equals(syncInfo.account) && "org.valrito.inoor.sync.reader".equals(syncInfo.authority)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public final void onPerformSync(final Account account, final Bundle bundle, final String s, final ContentProviderClient contentProviderClient, final SyncResult syncResult) {
        // Each bit of sync_content selects a part to sync; the posted event carries the bits of the parts that succeeded.
        final int syncContent = bundle.getInt("sync_content", 119);
        // Without sync_content the default 119 is 0x1|0x2|0x4|0x10|0x20|0x40, so every step below
        // runs; n gathers the bits of steps that returned true.
        int n = 0;
        try {
            // Activities sync for bit 0x1 or 0x40, and nothing from this step is recorded in n.
            if ((syncContent & 0x1) > 0 || (syncContent & 0x40) > 0) {
                ActivityDatabase.getInstance().syncActivities();
            }
            // Each later step runs only if its bit is set, and the && keeps a false result out of
            // n.
            if ((syncContent & 0x2) > 0 && LibrarySync.syncPageMarks()) {
                n |= 0x2;
            }
            if ((syncContent & 0x4) > 0 && LibrarySync.syncNotes()) {
                n |= 0x4;
            }
            if ((syncContent & 0x10) > 0 && LibrarySync.syncSubjects()) {
                n |= 0x10;
            }
            if ((syncContent & 0x20) > 0 && LibrarySync.syncOwners()) {
                n |= 0x20;
            }
            if ((syncContent & 0x40) > 0 && ConfigMigrator.sync(bundle)) {
                n |= 0x40;
            }
        }
        catch (Exception ex) {
            // An exception stops the remaining steps; bits already gathered are still posted, and
            // the failure counts as an IO error in the sync stats.
            ex.printStackTrace();
            syncResult.stats.numIoExceptions++;
        }
        // Posted even when nothing succeeded, with flags of 0.
        EventBus.getDefault().post(new SyncEvent(n));
    }
    
    public static final class SyncEvent
    {
        public int flags;
        
        public SyncEvent(final int n) {
            this.flags = n;
        }
    }
}
