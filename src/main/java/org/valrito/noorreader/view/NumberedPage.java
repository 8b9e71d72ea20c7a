/*
 * Implements Page with only a position and a section. getNumber, getPosition, getSerialNo and
 * getTopPart return real values, and every other method returns null, so previous and next give no
 * neighbouring pages. BookViewBottomBar.initPages fills its single page list with these.
 */
package org.valrito.noorreader.view;

import java.util.List;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.PageBreak;
import org.valrito.nbk.domain.PageLayout;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;

final class NumberedPage implements Page {
   private final int position;
   private final Section section;

   /**
    * Accepts only a PlaceholderSection, although it is stored as a plain Section.
    */
   NumberedPage(final int pos, final PlaceholderSection sec) {
      this.position = pos;
      this.section = sec;
   }

   @Override
   public final PageLayout getLayout() {
      return null;
   }

   @Override
   public final int getPosition() {
      return this.position;
   }

   /**
    * Same value as getPosition: the zero-based index.
    */
   @Override
   public final int getSerialNo() {
      return this.position;
   }

   @Override
   public final String getNumber() {
      // Evaluated left to right, so the addition happens before the string concatenation: position
      // 4 gives "5", not "41".
      return position + 1 + "";
   }

   @Override
   public final List<Range> getRanges() {
      return null;
   }

   @Override
   public final Range getRange(final Story story) {
      return null;
   }

   @Override
   public final List<PageBreak> getBreaks() {
      return null;
   }

   @Override
   public final PageBreak getBreak(final Story story) {
      return null;
   }

   @Override
   public final DocItem getStartItem(final Story story) {
      return null;
   }

   @Override
   public final Section getTopPart() {
      return this.section;
   }

   @Override
   public final Page previous() {
      return null;
   }

   @Override
   public final Page next() {
      return null;
   }

   @Override
   public final Page previous(final Story story) {
      return null;
   }

   @Override
   public final Page next(final Story story) {
      return null;
   }
}
