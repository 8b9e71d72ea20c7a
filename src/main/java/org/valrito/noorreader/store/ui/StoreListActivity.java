/*
 * Shows one store listing (subjects, authors, collections or packages) in a
 * GeneralDynamicFragment. The page comes from the "none_series_page" extra, or from the host of a
 * VIEW deep link; with neither, the activity finishes. Each page pairs its own data source with a
 * StoreViewHelper view factory and tags the fragment with the page's full name. Submitted searches
 * are saved to history and then open StoreSearchActivity. Back presses pop the fragment back stack
 * before leaving the activity.
 */
package org.valrito.noorreader.store.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.view.SearchViewEx;
import androidx.core.content.ContextCompat;

import unnamed.AuthorDataSource;
import unnamed.BookSeriesViewHolder;
import unnamed.CollectionAdapter;
import unnamed.PackageAdapter;
import unnamed.StoreSearchListener;
import unnamed.StringBuilderFactory;
import unnamed.SubjectAdapter;

public class StoreListActivity extends BaseDrawerActivity implements BookSeriesViewHolder.SeriesListener {

  /**
   * Each constant keeps its title string resource. Being an enum, it is Serializable, which lets
   * it travel as an intent extra.
   */
  public enum StoreListPage {
    SUBJECT(R.string.store_page_subjects),
    AUTHOR(R.string.store_authors),
    COLLECTION(R.string.store_page_collections),
    PACKAGE(R.string.store_page_packages);

    private int titleResId;

    private StoreListPage(int titleResId) {
      this.titleResId = titleResId;
    }

    public String getTitle() {
      // The title is resolved through the application context each time it is called.
      return ReaderApp.appContext.getString(titleResId);
    }

    public String fullName() {
      // AUTHOR yields "StorePage_AUTHOR", which becomes the fragment tag.
      return StringBuilderFactory.create("StorePage_").append(this.name()).toString();
    }
  }


  public StoreSearchListener queryListener = new StoreSearchListener() {
    @Override
    public void onClose() {

    }

    @Override
    public void onQueryTextSubmit(final String query) {
      // The query is recorded in search history with its domain before the search screen opens;
      // unlike the store screen, no current page is passed.
      Configuration.getInstance().addSearchHistory(query.toString(), searchView.getSearchDomain());
      startActivity(new Intent(StoreListActivity.this, StoreSearchActivity.class)
              .putExtra("SearchQuery", query.toString())
              .putExtra("SearchType", searchView.getSearchDomain()));
      searchView.collapse();
    }
  };

  public SubjectAdapter subjectAdapter;
  public SearchViewEx searchView;

  @Override
  public void onBackPressed() {
    // Fragments on the back stack are popped one at a time before the default back handling leaves
    // the activity.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
      getSupportFragmentManager().popBackStack();
    else
      super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate and setContentView so the inflated views use it.
    if (getIntent().getBooleanExtra("in_subscription", false)) {
      setTheme(R.style.Theme_ebo_Subscription_Reverse);
    }
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_store_list);
    setToolbar(findViewById(R.id.toolbar));
    setSupportActionBar(getToolbar());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StoreListActivity.this.onBackPressed();
      }
    });

    searchView = findViewById(R.id.searchView);
    searchView.setHint(getString(R.string.hint_search_in_store));
    searchView.setClearOnClose(true);
    // The back arrow is tinted white and used as the search box logo.
    Drawable backDrawable = ContextCompat.getDrawable(StoreListActivity.this, R.drawable.ic_arrow_back);
    backDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    searchView.setLogoIcon(backDrawable);
    searchView.setOnQueryTextListener(queryListener);

    // Deep links pick the list page from the URI host
    if (getIntent().getData() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.VIEW")) {
      // Hosts map as subjects→SUBJECT, authors→AUTHOR, owners→COLLECTION and packages→PACKAGE. Any
      // other host sets no page, so the activity finishes unless the intent already had one.
      Uri uri = getIntent().getData();
      if (uri.getHost().equals("subjects")) {
        getIntent().putExtra("none_series_page", StoreListPage.SUBJECT);
      } else if (uri.getHost().equals("authors")) {
        getIntent().putExtra("none_series_page", StoreListPage.AUTHOR);
      } else if (uri.getHost().equals("owners")) {
        getIntent().putExtra("none_series_page", StoreListPage.COLLECTION);
      } else if (uri.getHost().equals("packages")) {
        getIntent().putExtra("none_series_page", StoreListPage.PACKAGE);
      }
    }

    if (getIntent().hasExtra("none_series_page")) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      StoreListPage page = (StoreListPage) getIntent().getSerializableExtra("none_series_page");
      switch (page) {
        case SUBJECT: {
          subjectAdapter = new SubjectAdapter(this);
          GeneralDynamicFragment fragment = new GeneralDynamicFragment<>();
          // Without a "languageId" extra, subjects are shown for StoreLanguage.UNKNOWN.
          StoreService.StoreLanguage storeLanguage = getIntent().hasExtra("languageId") ?
                  (StoreService.StoreLanguage) getIntent().getSerializableExtra("languageId") :
                  StoreService.StoreLanguage.UNKNOWN;
          fragment.setDataSource(subjectAdapter);
          fragment.setViewHolderFactory(new StoreViewHelper.StoreSubjectViewFactory(storeLanguage, this));
          fragment.fragmentTag = page.fullName();
          // Only the subject page sets fade animations; the other pages are added without custom
          // animations.
          transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
          transaction.add(R.id.frame_main, fragment);
          transaction.commit();
        }
        break;
        case AUTHOR: {
          AuthorDataSource authorAdapter = new AuthorDataSource(this);
          GeneralDynamicFragment fragment = new GeneralDynamicFragment<>();
          fragment.setDataSource(authorAdapter);
          fragment.setViewHolderFactory(new StoreViewHelper.StoreAuthorViewFactory());
          fragment.fragmentTag = page.fullName();
          transaction.add(R.id.frame_main, fragment);
          transaction.commit();
        }
        break;
        case COLLECTION: {
          CollectionAdapter collectionAdapter = new CollectionAdapter(this);
          GeneralDynamicFragment fragment = new GeneralDynamicFragment<>();
          fragment.setDataSource(collectionAdapter);
          fragment.setViewHolderFactory(new StoreViewHelper.StoreCollectionViewFactory());
          fragment.fragmentTag = page.fullName();
          transaction.add(R.id.frame_main, fragment);
          transaction.commit();
        }
        break;
        case PACKAGE: {
          PackageAdapter packageAdapter = new PackageAdapter(this);
          GeneralDynamicFragment fragment = new GeneralDynamicFragment<>();
          fragment.setDataSource(packageAdapter);
          fragment.setViewHolderFactory(new StoreViewHelper.StorePackageViewFactory());
          fragment.fragmentTag = page.fullName();
          transaction.add(R.id.frame_main, fragment);
          transaction.commit();
        }
        break;
        default:
          break;
      }

      // The page's title is set whichever branch ran.
      setTitle(page.getTitle());
    } else {
      // Without a page there is nothing to show, so the activity closes.
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.store_list_activity_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      boolean handled = false;
      // Up first closes a visible search box and finishes the activity only when no search box was
      // showing.
      if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
        searchView.close();
        handled = true;
      }
      if (!handled) {
        finish();
      }
      return true;
    }

    if (item.getItemId() == R.id.action_search) {
      // Suggestions are refreshed before the box expands from the menu item.
      searchView.updateSuggestions();
      searchView.expand(item);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    // An open search box is closed whenever the activity becomes visible again.
    if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
      searchView.close();
    }
  }
}
