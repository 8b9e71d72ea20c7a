/*
 * Runs four separate exchanges with the store's content API through StoreService, each on the
 * library database that LibraryDataProvider holds. Page marks and notes go in two stages. First,
 * rows whose Status is not NONE are sent, and only after a successful send are they deleted
 * (REMOVE) or reset to NONE. Then the server's list is fetched and written locally. Subjects and
 * owners are only fetched, for the series ids the library holds. Page marks and notes return false
 * at the first failed call, leaving later stages undone, while owners go on to the next series.
 */
package org.valrito.noorreader.store;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.store.model.DocumentPageMarks;

import unnamed.AnnotationSetRequest;
import unnamed.ApiResult;
import unnamed.BookAnnotationList;
import unnamed.BookMarkList;
import unnamed.BookMarkSetRequest;
import unnamed.BookSubjectList;
import unnamed.Owner;
import unnamed.OwnerInfo;
import unnamed.OwnerList;
import unnamed.PageMark;
import unnamed.SeriesOwner;
import unnamed.SeriesSubject;
import unnamed.Subject;
import unnamed.SubjectInfo;

/**
 * The parts of NoorSyncAdapter's work that meet the store: page marks and notes (the changes made
 * here are sent, then the server's lists are taken in), and the subjects and owners of the
 * library's series. Each gives true when its part went through.
 */
public final class LibrarySync {

    /**
     * Each request gets a fresh parameter set with the defaults added; RequestParams is an inner
     * class, so it is made through the StoreService instance.
     */
    private static StoreService.RequestParams params() {
        StoreService.RequestParams params = StoreService.getInstance().new RequestParams();
        params.addDefaultParams();
        return params;
    }

    /**
     * A call counts as done only with a result that has no error and has data, so callers may use
     * getData right after.
     */
    private static boolean ok(ApiResult result) {
        return result != null && !result.hasError() && result.getData() != null;
    }

    public static boolean syncPageMarks() throws Exception {
        StoreService store = StoreService.getInstance();
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        Dao<PageMark, Integer> dao = library.databaseHelper.getDao(PageMark.class);
        List<PageMark> changed = dao.queryBuilder().where().ne("Status", EventChange.NONE).query();
        if (!changed.isEmpty()) {
            // The marks go up grouped by their volume, as the server keeps them.
            Map<String, List<PageMark>> volumes = new LinkedHashMap<>();
            for (PageMark mark : changed) {
                // Marks without a volume id share one group under the empty-string key.
                String key = mark.getVolumeId() == null ? "" : mark.getVolumeId();
                if (!volumes.containsKey(key))
                    volumes.put(key, new ArrayList<PageMark>());
                volumes.get(key).add(mark);
            }
            ArrayList<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, List<PageMark>> volume : volumes.entrySet()) {
                Map<String, Object> item = new HashMap<>();
                item.put("VolumeID", volume.getKey());
                item.put("PageMarkInfoViewModelList", volume.getValue());
                item.put("VolumeStatus", DocumentPageMarks.Status.CHANGED);
                list.add(item);
            }
            // On a failed send nothing local changes, so the same marks stay pending and are sent
            // again on the next sync.
            if (!ok(StoreService.toResult(store.contentApi.setBookMarkList(
                    new BookMarkSetRequest(StoreService.getVisitorId(true), store.clientId, store.clientSecret, list)))))
                return false;
            // Removals are now deleted for good, and the rest are set to NONE so they are not sent
            // again.
            for (PageMark mark : changed) {
                if (mark.getStatus() == EventChange.REMOVE) {
                    dao.delete(mark);
                } else {
                    mark.setStatus(EventChange.NONE);
                    dao.update(mark);
                }
            }
        }
        // Whether or not anything was sent, the server's full list is read next.
        ApiResult<BookMarkList> result = StoreService.toResult(store.contentApi.getBookMarkList(params().values));
        if (!ok(result))
            return false;
        List<DocumentPageMarks> volumes = result.getData().getPageMarks();
        for (int i = 0; volumes != null && i < volumes.size(); i++) {
            DocumentPageMarks volume = volumes.get(i);
            // UNCHANGED volumes and volumes of documents missing from the library are skipped.
            if (volume.getVolumeStatus() == DocumentPageMarks.Status.UNCHANGED || library.getDocument(volume.getVolumeId()) == null)
                continue;
            ArrayList<String> ids = new ArrayList<>();
            ids.add(volume.getVolumeId());
            // Every other volume loses its local marks first. Only CHANGED with a list puts marks
            // back, so a status other than UNCHANGED or CHANGED leaves the volume without marks.
            library.deletePageMarksByVolumes(ids);
            if (volume.getVolumeStatus() == DocumentPageMarks.Status.CHANGED && volume.getPageMarkInfos() != null) {
                for (PageMark mark : volume.getPageMarkInfos()) {
                    // Marks taken from the server are stored as NONE so the next sync does not
                    // send them back.
                    mark.setStatus(EventChange.NONE);
                    dao.create(mark);
                }
            }
        }
        return true;
    }

    public static boolean syncNotes() throws Exception {
        StoreService store = StoreService.getInstance();
        Dao<Comment, String> dao = LibraryDataProvider.getInstance().databaseHelper.getDao(Comment.class);
        List<Comment> changed = dao.queryBuilder().where().ne("Status", EventChange.NONE).query();
        if (!changed.isEmpty()) {
            if (!ok(StoreService.toResult(store.contentApi.setBookAnnotationList(new AnnotationSetRequest(
                    StoreService.getVisitorId(true), store.clientId, store.clientSecret, new ArrayList<>(changed))))))
                return false;
            for (Comment note : changed) {
                if (note.getStatus() == EventChange.REMOVE) {
                    dao.delete(note);
                } else {
                    note.clearStatus();
                    dao.update(note);
                }
            }
        }
        ApiResult<BookAnnotationList> result = StoreService.toResult(store.contentApi.getBookAnnotationList(params().values));
        if (!ok(result))
            return false;
        List<Comment> notes = result.getData().getAnnotations();
        for (int i = 0; notes != null && i < notes.size(); i++) {
            Comment note = notes.get(i);
            // Unlike page marks, notes are applied one by one. REMOVE deletes by id, and anything
            // else is created or overwritten. Local notes the server does not list are kept.
            if (note.getStatus() == EventChange.REMOVE) {
                dao.deleteById(note.getId());
            } else {
                note.clearStatus();
                dao.createOrUpdate(note);
            }
        }
        return true;
    }

    public static boolean syncSubjects() {
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        ArrayList<String> seriesIds = library.getSeriesIds();
        StoreService.RequestParams params = params();
        params.putParam(android.text.TextUtils.join(",", seriesIds), "SeriesIdList");
        ApiResult<BookSubjectList> result = StoreService.toResult(StoreService.getInstance().contentApi.getBookSubjectList(params.values));
        if (!ok(result))
            return false;
        List<Subject> subjects = new ArrayList<>();
        for (SubjectInfo info : result.getData().getSubjects())
            subjects.add(new Subject(info.getId(), info.getTitle()));
        List<SeriesSubject> pairs = new ArrayList<>();
        // Pairs for series the library does not hold are dropped, but every subject is kept.
        for (BookSubjectList.SeriesSubjectId pair : result.getData().getIds())
            if (seriesIds.contains(pair.getSeriesId()))
                pairs.add(new SeriesSubject(pair.getSeriesId(), pair.getSubjectId()));
        return library.replaceSubjects(subjects, pairs);
    }

    public static boolean syncOwners() throws Exception {
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        Dao<Owner, String> owners = library.databaseHelper.getDao(Owner.class);
        Dao<SeriesOwner, Integer> seriesOwners = library.databaseHelper.getDao(SeriesOwner.class);
        boolean synced = true;
        // Each series has its own request. A failed series makes the result false, but the loop
        // goes on so the others still update.
        for (String seriesId : library.getSeriesIds()) {
            StoreService.RequestParams params = params();
            params.putParam(seriesId, "BookID");
            ApiResult<OwnerList> result = StoreService.toResult(StoreService.getInstance().contentApi.getOwnerListByBook(params.values));
            if (!ok(result) || result.getData().getOwners() == null) {
                synced = false;
                continue;
            }
            // A series' links are cleared only once its list has arrived, then rebuilt from it.
            // Owner rows are created or updated here, never deleted.
            seriesOwners.executeRaw("DELETE FROM SeriesOwner WHERE SeriesId = ?", seriesId);
            for (OwnerInfo info : result.getData().getOwners()) {
                if (info == null || info.getId() == null)
                    continue;
                owners.createOrUpdate(new Owner(info.getId(), info.getTitle()));
                seriesOwners.executeRaw("INSERT INTO SeriesOwner (SeriesId, OwnerId) VALUES (?, ?)", seriesId, info.getId());
            }
        }
        return synced;
    }
}
