/*
 * Implements Section with no content: an empty title, type Body, number 1, no parent and no
 * subsections. equals is not overridden, so List.indexOf matches an instance only by identity.
 * This is how BookViewBottomBar finds the one instance created in initPages.
 */
package org.valrito.noorreader.view;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.SectionType;
import org.valrito.nbk.domain.Story;

final class PlaceholderSection implements Section {
   PlaceholderSection() {
   }

   @Override
   public final String getTitle() {
      return "";
   }

   @Override
   public final SectionType getType() {
      return SectionType.Body;
   }

   @Override
   public final int getSectionNo() {
      return 1;
   }

   @Override
   public final Range getRange(final Story story) {
      return null;
   }

   @Override
   public final Section getParent() {
      return null;
   }

   @Override
   public final Section getSubSectionAt(final int i) {
      return null;
   }

   @Override
   public final Section getSubSectionByTitle(final String s) {
      return null;
   }

   @Override
   public final Section getSubSectionByType(final SectionType sectionType) {
      return null;
   }

   @Override
   public final int subSectionCount() {
      return 0;
   }

   /**
    * Always returns 0, even for sections that are not subsections, though subSectionCount is 0.
    */
   @Override
   public final int indexOf(final Section section) {
      return 0;
   }

   @Override
   public final Section getTopPart() {
      return null;
   }

   /**
    * Returns a new empty list on each call, so callers that add to it do not affect later calls.
    */
   @Override
   public final List<Section> subSections() {
      return new ArrayList<>();
   }
}
