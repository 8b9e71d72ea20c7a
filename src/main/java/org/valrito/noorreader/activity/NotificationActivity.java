/*
 * Shows the download queue in a list whose rows expand on tap, can be removed with a touch
 * selection gesture, and can all be cleared from the menu. Two observers keep it current, and both
 * are registered in onResume and removed in onPause. appObserver listens to the app and
 * re-attaches adapterObserver to the download queue whenever the app signals a change.
 * adapterObserver reloads the adapter on every queue change.
 */
package org.valrito.noorreader.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.ReaderDrawerActivity;
import org.valrito.noorreader.view.NotificationItemView;

import unnamed.BookDownload;
import unnamed.DownloadAdapter;
import unnamed.ItemSelectTouchListener;

public class NotificationActivity extends ReaderDrawerActivity {

    private ListView listView;
    private DownloadAdapter adapter;

    /**
     * The queue may not have existed at onResume, so this tries to attach adapterObserver here. An
     * IllegalStateException from that call is logged, so the reload below still runs.
     */
    private DataSetObserver appObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (ReaderApp.getDownloadQueue() != null) {
                try {
                    ReaderApp.getDownloadQueue().registerObserver(adapterObserver);
                } catch (IllegalStateException ex) {
                    Log.e("NotificationActivity", "Refreshing observer currently is registered!");
                }
            }
            adapter.reload();
        }
    };

    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            adapter.reload();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mnu_downloads);
        setContentView(R.layout.notification_layout);
        initToolbar();
    }

    private void initToolbar() {
        listView = (ListView) findViewById(R.id.book_List);

        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);

        ItemSelectTouchListener itemSelectTouchListener = new ItemSelectTouchListener(listView, new ItemSelectTouchListener.SelectCallback() {
            @Override
            public void onItemsSelected(ListView listView, int[] positions) {
                for (int position : positions) {
                    // Skips out-of-range positions: with 3 rows, position 3 fails 3 + 1 <= 3 and
                    // is ignored.
                    if((position + 1) <= adapter.getCount()){
                        adapter.remove((BookDownload) adapter.getItem(position));
                        adapter.reload();
                    }
                }
            }
        });
        listView.setOnTouchListener(itemSelectTouchListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag holds the book id, and a row without a tag does not react.
                String bookId = (String)view.getTag();
                if(bookId != null){
                    // Only one id is stored as expanded, so tapping another row moves the
                    // expansion to it and tapping the same row again collapses it.
                    if(!bookId.equals(adapter.getExpandedTag())){
                        adapter.setExpandedTag(bookId);
                        ((NotificationItemView)view).setExpanded(true);
                    } else {
                        adapter.setExpandedTag((String)null);
                        ((NotificationItemView)view).setExpanded(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_view_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        checkAppUpdate();
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_clear:
                // Empties the adapter, then reloads so the list redraws at once.
                adapter.clear();
                adapter.reload();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // The app observer is attached first, so a queue that appears later can still get
        // adapterObserver attached through it.
        ReaderApp.registerAppObserver(appObserver);
        Configuration.getInstance().setCurrentMenu(R.string.mnu_downloads);
        if(ReaderApp.getDownloadQueue() != null) {
            ReaderApp.getDownloadQueue().registerObserver(adapterObserver);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // An IllegalStateException from unregistering is logged instead of thrown, and the app
        // observer is still removed after it.
        if(ReaderApp.getDownloadQueue() != null) {
            try {
                ReaderApp.getDownloadQueue().unregisterObserver(adapterObserver);
            } catch (IllegalStateException ex) {
                Log.e("NotificationActivity", "Refresh observer currently is not registered!");
            }
        }
        ReaderApp.unregisterAppObserver(appObserver);
        super.onPause();
    }
}
