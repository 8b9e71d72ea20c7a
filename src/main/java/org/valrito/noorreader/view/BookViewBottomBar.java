/*
 * Runs the bar under a book view, with a page slider, a "current/last" page label and a
 * buy-full-version button. It also gives the go-to-page dialog its pages through PageProvider.
 * Page data comes from setData, which takes sections and one page list per section from a
 * PageIndex, or from initPages, which builds a single PlaceholderSection of NumberedPages. One of
 * the two must run before setPageNo, which reads both lists. setOnClickListener is overridden, so
 * listeners given to the bar go to the buy button and not to the bar itself.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Section;
import org.valrito.noorreader.R;

import unnamed.BidiClassifier;
import unnamed.ClickRouter;
import unnamed.PageIndex;

public class BookViewBottomBar extends LinearLayout implements GoToPageFragment.PageProvider {

   public SeekBar pageSlider;
   public TextView pageNoText;
   public View buyFullButton;

   /**
    * Set by setPageNo(Page) and handed to the go-to-page dialog through getCurrentPage.
    */
   public Page currentPage;

   //list of sections.
   public List<Section> sections;

   //list of list of pages. inner lists correspond to sections.
   public List<List<Page>> pageList;

   public BookViewBottomBar(final Context context) {
      this(context, null);
   }


   public BookViewBottomBar(final Context context, final AttributeSet attrs) {
      super(context, attrs, 0);



      this.setOrientation(VERTICAL);
      this.setGravity(Gravity.CENTER_VERTICAL);
      inflate(context, R.layout.bookview_bottom_menu, this);

      // A clickable view consumes the touches it receives, so taps on empty parts of the bar do
      // not fall through to views behind it.
      setClickable(true);

      // These lookups must follow inflate, which adds the children to this bar.
      pageSlider = findViewById(R.id.page_slider);
      pageNoText = findViewById(R.id.txt_page_no);
      buyFullButton = findViewById(R.id.fullBuyBtn);
   }

   /**
    * Keeps the index's lists by reference rather than copying them. The page label's taps are
    * routed through a ClickRouter built from this bar and 1.
    */
   public final void setData(final PageIndex sectionPages) {
      sections = sectionPages.sections;
      pageList = sectionPages.pages;
      pageNoText.setOnClickListener(new ClickRouter(this, 1));
   }

   /**
    * Builds pages numbered "1" to count, all in one section. A null count throws on unboxing.
    * setPageNo needs at least one page, because it reads the last page of the list.
    */
   public final void initPages(final Integer count) {
      PlaceholderSection section = new PlaceholderSection();
      List<Page> pages = new ArrayList<>();
      for (int i = 0; i < count; i++) {
         pages.add(new NumberedPage(i, section));
      }
      // The single section sits at index 0 and matches the single inner page list at index 0.
      this.sections = Arrays.asList(section);
      this.pageList = Arrays.asList(pages);
      pageNoText.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(final View v) {
            showGotoPageDialog();
         }
      });

   }

   /**
    * Zero, so the offsets in setSliderProgress add nothing. setPageNo also uses it as the lower
    * bound when indexOf returns -1.
    */
   public static final int NO_INDEX = 0;


   public final void setSliderProgress(final int max, final int progress) {
      pageSlider.setMax(max + NO_INDEX);
      pageSlider.setProgress(progress + NO_INDEX);
   }

   public final void showGotoPageDialog() {
      // The context must be an AppCompatActivity, or this cast throws ClassCastException.
      FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
      Fragment prev = (GoToPageFragment) fm.findFragmentByTag("fragment_goto_page");
      // Any existing dialog found under the tag is popped first, using that tag as the back-stack
      // name, so only one dialog with this tag is shown at a time.
      if (prev != null) {
         String backStackName = prev.getTag();
         fm.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
      // Create and show the dialog.
      fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
      // The dialog reads pages and the current page back from this bar through PageProvider.
      GoToPageFragment newFragment = new GoToPageFragment(this);
      // Show the dialog.
      newFragment.show(fm, "fragment_goto_page");
   }


   /**
    * Don't call this method until view has been fully inflated.
    * In other words call this method only in user interaction.
    */
   public Rect getPageSliderThump() {
      // Returns the slider thumb's square in screen coordinates, for example to anchor a hint over
      // it.
      SeekBar pageSlider = this.pageSlider;
      int thX, thY;

      int[] screenPos = new int[2];
      this.getLocationOnScreen(screenPos);
      LayoutParams textParams = (LayoutParams) this.pageNoText.getLayoutParams();

      // Measuring from max makes the thumb move leftward as progress grows. For example, with max
      // 100 and progress 25, pg/mx is 0.75 and the thumb sits at 75% of the track width from its
      // left edge.
      double pg = pageSlider.getMax() - pageSlider.getProgress();
      double mx = pageSlider.getMax();

      // Adds the page label's width, paddings and margins as the space before the track, then
      // subtracts the thumb offset so the square is centred on the thumb.
      thX = screenPos[0] + pageSlider.getPaddingLeft() + pageNoText.getWidth() +
            pageNoText.getPaddingLeft() +
            (int) (pg / mx * (pageSlider.getWidth() - pageSlider.getPaddingRight() -
                  pageSlider.getPaddingLeft())) +
            pageNoText.getPaddingRight() + textParams.leftMargin + textParams.rightMargin -
            pageSlider.getThumbOffset();
      thY = screenPos[1] + pageSlider.getTop();

      // Each side is 2 × thumbOffset.
      return new Rect(thX, thY, thX + 2 * pageSlider.getThumbOffset(),
            thY + 2 * pageSlider.getThumbOffset());
   }


   @Override
   public Page getCurrentPage() {
      return this.currentPage;
   }

   public void setPageNo(final Page page) {
      // A null page leaves the label and currentPage unchanged.
      if (page == null) {
         return;
      } else {
         this.currentPage = page;
         Section bodySection = page.getTopPart();
         // If the page's section is not in sections, indexOf gives -1, which is clamped to 0 so
         // the first page list is used.
         int index = Math.max(NO_INDEX, sections.indexOf(bodySection));
         Page lastPage = pageList.get(index).get(pageList.get(index).size() - 1);
         String lastPageStr = lastPage.getNumber();
         // A page "12" whose section ends at page "240" shows "12/240" before its digits are
         // localized.
         String pageNoStr = page.getNumber() + "/" + lastPageStr;
         pageNoText.setText(BidiClassifier.localizeDigits(-1, pageNoStr));
      }
   }


   /**
    * Searches only the first page list, comparing getNumber against the decimal text of pageNo.
    * With NumberedPage, 5 finds position 4. A number with no match passes null, which does
    * nothing.
    */
   public void setPageNo(final int pageNo) {
      Page foundPage = null;
      for (final Page page : pageList.get(0)) {
         if (page.getNumber().equals("" + pageNo)) {
            foundPage = page;
            break;
         }
      }
      setPageNo(foundPage);
   }

   @Override
   public List<List<Page>> getPageList() {
      return pageList;
   }

   @Override
   public List<Section> getSections() {
      return sections;
   }

   public void setBuyFullVersionEnabled(boolean enabled) {
      buyFullButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
   }

   @Override
   public void setOnClickListener(OnClickListener onClickListener) {
      buyFullButton.setOnClickListener(onClickListener);
   }

   public void setOnPageTrackListener(SeekBar.OnSeekBarChangeListener l) {
      pageSlider.setOnSeekBarChangeListener(l);
   }

}
