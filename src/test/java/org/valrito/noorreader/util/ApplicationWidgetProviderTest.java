package org.valrito.noorreader.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.j256.ormlite.dao.Dao;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.util.Language;

import unnamed.Author;
import unnamed.LibraryDocument;
import unnamed.Publisher;
import unnamed.Series;

/** The home-screen widget: covers of the last read books, latest first; it follows the widget's size. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheLastReadBooksAndOpensThemWhereTheyWereLeft() throws Exception {
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        Author author = new Author("a1", "سعدی");
        Publisher publisher = new Publisher("p1", "نور");
        library.databaseHelper.getDao(Author.class).create(author);
        library.databaseHelper.getDao(Publisher.class).create(publisher);
        Series series = new Series("1001", 3, "گلستان", "گلستان", Language.fa, author, publisher, new Date(), new byte[0]);
        library.databaseHelper.getDao(Series.class).create(series);
        Dao<LibraryDocument, String> documents = library.databaseHelper.getDao(LibraryDocument.class);
        for (int i = 1; i <= 3; i++)
            read(documents, series, i);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(manager);
        int id = widgets.createWidget(ApplicationWidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_row1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.widget_row2).getVisibility());

        view.findViewById(R.id.image1).performClick();
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001_3", open.getStringExtra("doc_id"));
        assertEquals("30", open.getStringExtra("page_no"));

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 2000);
        manager.updateAppWidgetOptions(id, options);   // wider: a row of all three
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.image3).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.image4).getVisibility());

        // after a configuration change the bound service has the widget redrawn, each cover
        // opening its book where it is now read
        read(documents, series, 4);
        LibraryDocument third = documents.queryForId("1001_3");
        third.setLastReadPosition("باب 3", "31");
        documents.update(third);
        Robolectric.setupService(AppWidgetConfigChangeService.class).onBind(new Intent());
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.image4).getVisibility());
        widgets.getViewFor(id).findViewById(R.id.image2).performClick();
        assertEquals("31", Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("page_no"));
    }

    private static void read(Dao<LibraryDocument, String> documents, Series series, int i) throws Exception {
        LibraryDocument document = new LibraryDocument("1001_" + i, series, i, "", "2", 1, 1, new Date(), "<document/>");
        document.setLastReadDate(new Date(i * 1000L));
        document.setLastReadPosition("باب " + i, String.valueOf(i * 10));
        documents.create(document);
    }
}
