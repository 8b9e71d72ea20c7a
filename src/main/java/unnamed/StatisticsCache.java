package unnamed;

import org.greenrobot.eventbus.EventBus;

import org.valrito.noorreader.library.LibraryService;

/**
 * The library's counts by subject and owner, which screens read anew when told they changed.
 */
public final class StatisticsCache {

    /** Tells the screens that show the counts to read them again (books came or went). */
    public static void refresh() {
        EventBus.getDefault().post(LibraryService.LibraryEvent.SUBJECTS_UPDATED);
        EventBus.getDefault().post(LibraryService.LibraryEvent.OWNERS_UPDATED);
    }
}
