/*
 * Keeps a local SQLite log of ADD and Reading activities through ORMLite and sends it to the store
 * service. getInstance creates a single shared instance and calls ensureOpen on every call.
 * ensureOpen reopens the helper on the activities.db file when it is null or closed and, if the
 * file did not exist yet, seeds one ADD entry per library document. recordOwnership inserts or
 * updates the entry keyed by activity and params. syncActivities uploads ADD and subscription
 * Reading entries and deletes the local rows when the store reports success; clearAll empties the
 * table and drops the helper so the next ensureOpen reopens it.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.store.StoreService;

public final class ActivityDatabase {
  public static ActivityDatabase instance;

  public ActivityDbHelper helper;

  public static final class ActivityDbHelper extends OrmLiteSqliteOpenHelper {
    public ActivityDbHelper(final Context context, final String path) {
      // Schema version 4: a file at a lower version goes through onUpgrade, and a missing file
      // goes through onCreate.
      super(context, path, null, 4);
    }

    /**
     * Runs only when the database file is first created; a failure is rethrown unchecked so
     * opening fails instead of leaving a database without the table.
     */
    @Override
    public final void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
      try {
        TableUtils.createTable(connectionSource, ActivityEntry.class);
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
      // Brings any database older than version 4 up to date by adding SubscriptionId with default
      // 0, so old rows get 0, which syncActivities treats as not positive; the column check keeps
      // the ALTER from failing when the column already exists.
      if (oldVersion < 4) {
        if (!SqliteSchemas.tableHasColumn(database, "ActivityLog", "SubscriptionId")) {
          database.execSQL("ALTER TABLE ActivityLog ADD COLUMN SubscriptionId INTEGER DEFAULT 0;");
        }
      }
    }
  }

  /**
   * Typed list of entries so a query result can be passed whole to the DAO's delete.
   */
  public final class RecordList extends ArrayList<ActivityEntry> {
  }

  /**
   * Payload for one ADD entry sent by syncActivities; the Gson names fix the JSON keys, and the
   * two-argument constructor always sets ReasonAdd to 0.
   */
  public static final class AddRecord {
    @SerializedName("BookId")
    public String BookId;
    @SerializedName("AddDate")
    public Date AddDate;
    @SerializedName("ReasonAdd")
    public int ReasonAdd;

    public AddRecord() {
    }

    public AddRecord(String bookId, Date date) {
      this.BookId = bookId;
      this.AddDate = date;
      this.ReasonAdd = 0;
    }
  }

  /**
   * Payload for one Reading entry in syncActivities, carrying the entry's subscription id
   * alongside the book id and date.
   */
  public static final class ReadingRecord {
    @SerializedName("BookId")
    public String BookId;
    @SerializedName("SubscriptionId")
    public int SubscriptionId;
    @SerializedName("ReadingDate")
    public Date ReadingDate;

    public ReadingRecord() {
    }

    public ReadingRecord(int subscriptionId, String bookId, Date date) {
      this.BookId = bookId;
      this.SubscriptionId = subscriptionId;
      this.ReadingDate = date;
    }
  }

  /**
   * The static synchronized method and the inner block both hold the class lock, so the instance
   * is created once; ensureOpen runs on every call, so callers get a reopened helper after
   * clearAll.
   */
  public static synchronized ActivityDatabase getInstance() {
    ActivityDatabase activityDatabase;
    synchronized (ActivityDatabase.class) {
      if (instance == null) {
        instance = new ActivityDatabase();
      }
      instance.ensureOpen();
      activityDatabase = instance;
    }
    return activityDatabase;
  }

  /**
   * Clears all rows and closes the helper only if it could be opened; the helper is set to null in
   * any case, so the next ensureOpen or getInstance opens the file again. A failed clear is only
   * printed, and the helper is still closed.
   */
  public final synchronized void clearAll() {
    if (ensureOpen()) {
      ActivityDbHelper activityDbHelper = this.helper;
      activityDbHelper.getClass();
      try {
        TableUtils.clearTable(activityDbHelper.getConnectionSource(), ActivityEntry.class);
      } catch (SQLException e) {
        e.printStackTrace();
      }
      this.helper.close();
    }
    this.helper = null;
  }

  /**
   * Upserts by the pair of activity and params: the first matching row gets the new ownership,
   * otherwise a new entry is created. A failed lookup counts as no match and so leads to an
   * insert; failures are printed, never thrown. The helper must already be open, as getInstance
   * arranges.
   */
  public final void recordOwnership(Activity activity, String params, Ownership ownership) {
    ActivityEntry activityEntry;
    try {
      activityEntry = this.helper.getDao(ActivityEntry.class).queryBuilder().where().eq("Activity", activity).and().eq("Params", params).queryForFirst();
    } catch (Exception e) {
      e.printStackTrace();
      activityEntry = null;
    }

    try {
      if (activityEntry != null) {
        activityEntry.setOwnership(ownership);
        this.helper.getDao(ActivityEntry.class).update(activityEntry);
      } else {
        ActivityEntry activityEntry2 = new ActivityEntry(activity, params, ownership);
        this.helper.getDao(ActivityEntry.class).create(activityEntry2);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true when a usable helper exists afterwards; the existence check must come before
   * opening, because opening creates the file.
   */
  public final synchronized boolean ensureOpen() {
    boolean open = true;
    boolean isNewFile = false;
    if (this.helper == null || !this.helper.isOpen()) {
      String path = StorageDirs.getDirectory("") + File.separator + "activities.db";
      if (!new File(path).exists()) {
        isNewFile = true;
      }
      ActivityDbHelper activityDbHelper = new ActivityDbHelper(ReaderApp.appContext, path);
      this.helper = activityDbHelper;
      // Forces the file open now, so onCreate or onUpgrade run before the seeding below writes to
      // it.
      activityDbHelper.getWritableDatabase();
      if (isNewFile) {
        // A fresh database starts with an ADD entry for every document already in the library.
        try {
          // A SQLException stops the seeding at that document; rows already created stay.
          for (LibraryDocument item : LibraryDataProvider.getInstance().getAllDocuments()) {
            ActivityEntry activityEntry = new ActivityEntry(Activity.ADD, item.getId(), item.getSeries().getOwnership());
            this.helper.getDao(ActivityEntry.class).create(activityEntry);
          }
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
    // Checked again after the attempt, so a helper that failed to open yields false.
    if (this.helper == null || !this.helper.isOpen()) {
      open = false;
    }
    return open;
  }

  /**
   * Runs two independent phases, each wrapped in its own catch, so a failure while uploading ADD
   * entries does not keep the Reading phase from running.
   */
  public final void syncActivities() {
    try {
      final Activity activity = Activity.ADD;
      RecordList addEntries = new RecordList();

      try {
        // A query failure leaves the list empty, so nothing is sent in this phase.
        List<ActivityEntry> query = this.helper.getDao(ActivityEntry.class).queryForEq("Activity", activity);
        addEntries.addAll(query);
      } catch (Exception e) {
        e.printStackTrace();
      }

      ArrayList arrayList = new ArrayList();
      Iterator it = addEntries.iterator();
      while (it.hasNext()) {
        ActivityEntry activityEntry = (ActivityEntry) it.next();
        String bookId = activityEntry.getParams();
        Date date = activityEntry.getDate();

        AddRecord record = new AddRecord(bookId, date);
        arrayList.add(record);
      }
      if (arrayList.size() > 0) {
        // The result data is unboxed as a Boolean, and only true deletes the rows read above, so
        // entries recorded after the query stay for the next sync. A null result throws on
        // unboxing and ends in the outer catch, keeping every entry.
        Boolean bookMetadata = (Boolean) StoreService.getInstance().getBookMetadata(arrayList).getData();
        if (bookMetadata) {
          try {
            this.helper.getDao(ActivityEntry.class).delete(addEntries);
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception ignored) {
    }

    try {
      final Activity activity2 = Activity.Reading;
      RecordList readingEntries = new RecordList();

      try {
        List<ActivityEntry> query2 = this.helper.getDao(ActivityEntry.class).queryForEq("Activity", activity2);
        readingEntries.addAll(query2);
      } catch (Exception e) {
        e.printStackTrace();
      }

      ArrayList subscriptionBookRecords = new ArrayList();
      ArrayList subscriptionBookRecords2 = new ArrayList();
      Iterator ite = readingEntries.iterator();
      while (ite.hasNext()) {
        ActivityEntry activityEntry = (ActivityEntry) ite.next();
        String bookId = activityEntry.getParams();
        int subscriptionId = activityEntry.getSubscriptionId();
        Date date = activityEntry.getDate();

        ReadingRecord record = new ReadingRecord(subscriptionId, bookId, date);
        // Entries with a positive subscription id are grouped apart; old rows upgraded with the
        // default 0 fall into the other group.
        if (activityEntry.getSubscriptionId() > 0) {
          subscriptionBookRecords2.add(record);
        } else {
          subscriptionBookRecords.add(record);
        }
      }
      // Only the positive-subscription group is uploaded, and only when it is non-empty.
      if (subscriptionBookRecords2.size() > 0) {
        Boolean bookStates = (Boolean) StoreService.getInstance().getBookStates(subscriptionBookRecords2).getData();
        if (bookStates) {
          try {
            // On success the whole list of Reading entries read above is deleted.
            this.helper.getDao(ActivityEntry.class).delete(readingEntries);
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e2) {
      e2.getMessage();
    }
  }
}
