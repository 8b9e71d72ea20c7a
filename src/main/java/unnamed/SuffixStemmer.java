/*
 * Strips word endings by running Snowball suffix tables over the text held by the inherited
 * SnowballProgram buffer. stem first scans forward to fix two boundaries, markerEnd and
 * markerStart, then works backward from the end, trying four tables in the order step4, step2,
 * step1, step3 and deleting any ending it finds. Each deletion shortens the text before the next
 * table is tried. Backward searches can't reach before markerEnd, and the step4 match is only
 * deleted if it starts at or after markerStart. The cursor and backward limit are put back at the
 * end, so the caller sees the text changed in place.
 */
package unnamed;

import org.tartarus.snowball.Among;
import org.tartarus.snowball.SnowballProgram;

public final class SuffixStemmer extends SnowballProgram {
   /**
    * Suffix tables searched with find_among_b; each is filled once in the static block and shared
    * by every instance.
    */
   public static final Among[] step1Among;
   public static final Among[] step2Among;
   public static final Among[] step3Among;
   public static final Among[] step4Among;
   /**
    * Grouping table passed to in_grouping and out_grouping, always with the character bounds 1377
    * to 1413, to split characters into the two classes the marker scan uses.
    */
   public static final char[] vowelChars;
   /**
    * Set on each stem call; both start at limit and keep that value when the scan reaches the end
    * before finding the pattern.
    */
   public int markerStart;
   public int markerEnd;

   @Override
   public final boolean stem() {
      // The starting cursor is saved so the forward scan can move it and it can be restored before
      // returning.
      int step = this.cursor;
      this.markerEnd = this.limit;
      this.markerStart = this.limit;

      // markerEnd: position after the first vowel;
      // markerStart: position after the following non-vowel, vowel, non-vowel sequence
      {
         while(true) {
            // in_grouping moves the cursor past the character only when it is in the group, so
            // markerEnd lands just after the first such character. Example: for a five-character
            // word whose classes are out, in, out, in, out, position 0 fails and the cursor steps
            // to 1, position 1 matches and markerEnd becomes 2.
            if(this.in_grouping(vowelChars, 1377, 1413)) {
               this.markerEnd = this.cursor;
               secondRegion:
               while(true) {
                  // Continuing that example: position 2 is out of the group, so the cursor moves
                  // to 3; the next loop steps past the in-group character to 4, the loop after
                  // that past the out-group character to 5, and markerStart becomes 5.
                  if(this.out_grouping(vowelChars, 1377, 1413)) {
                     while(!this.in_grouping(vowelChars, 1377, 1413)) {
                        if(this.cursor >= this.limit) {
                           // Reaching the end inside either skip loop leaves markerStart at limit,
                           // so the later step4 check can only pass for an empty match at the end.
                           break secondRegion;
                        }

                        ++this.cursor;
                     }
                     while(!this.out_grouping(vowelChars, 1377, 1413)) {
                        if(this.cursor >= this.limit) {
                           break secondRegion;
                        }

                        ++this.cursor;
                     }
                     this.markerStart = this.cursor;
                     break;
                  }

                  if(this.cursor >= this.limit) {
                     break;
                  }

                  ++this.cursor;
               }
               // The outer scan stops once the first in-group character is found, whether or not
               // the inner scan found markerStart.
               break;
            }

            // A word with no in-group character leaves both markers at limit.
            if(this.cursor >= this.limit) {
               break;
            }

            ++this.cursor;
         }
      }

      // Backward operations may not go before the saved start while the cursor is being reset for
      // the suffix passes.
      this.limit_backward = step;

      int minRequiredLength = this.limit;

      // Suffixes are matched backwards, starting at the end of the word
      this.cursor = minRequiredLength;
      // textSize is the distance from the end of the text to the cursor; it is zero here, so each
      // pass below starts exactly at the current end.
      int textSize = minRequiredLength - minRequiredLength;
      if (minRequiredLength < this.markerEnd) {
         return false;
      } else {
         // From here on no suffix match may extend before markerEnd, which keeps at least the text
         // up to the first in-group character.
         this.limit_backward = this.markerEnd;
         int backwards = minRequiredLength - textSize;
         this.cursor = backwards;
         textSize = minRequiredLength - backwards;
         this.ket = backwards;
         // find_among_b looks back from the cursor for the longest entry among the first 57 of
         // step4Among, leaves the cursor at the start of the match and returns that entry's
         // result, or 0 when none fits.
         int grammarGroup = find_among_b(step4Among, 57);

         int gramNum;
         if (grammarGroup != 0) {
            // bra and ket now bracket the matched ending, which is what slice_del removes.
            this.bra = this.cursor;

            // Only delete a suffix that lies inside the region starting at markerStart
            if (this.markerStart <= this.bra) {
               gramNum = 1;
            } else {
               gramNum = 0;
            }

            if (gramNum != 0) {
               // Every entry in the four tables carries result 1, so any match that passes the
               // region check is deleted.
               if (grammarGroup != 0 && grammarGroup == 1) {
                  this.slice_del();
               }
            }
         }

         // slice_del shortens the text and lowers limit, so recomputing from limit puts the next
         // pass at the new end rather than at the old one.
         backwards = this.limit - textSize;
         this.cursor = backwards;
         textSize = this.limit - backwards;
         this.ket = backwards;
         // Unlike step4, step2 and the later passes delete a match without checking markerStart;
         // only the markerEnd backward limit bounds them.
         grammarGroup = find_among_b(step2Among, 71);
         if (grammarGroup != 0) {
            this.bra = this.cursor;
            if (grammarGroup != 0 && grammarGroup == 1) {
               this.slice_del();
            }
         }

         backwards = this.limit - textSize;
         this.cursor = backwards;
         textSize = this.limit - backwards;
         this.ket = backwards;
         // step1 runs on whatever step4 and step2 left, so an ending is only found here if it is
         // at the end after those deletions.
         grammarGroup = find_among_b(step1Among, 23);
         if (grammarGroup != 0) {
            this.bra = this.cursor;
            if (grammarGroup != 0 && grammarGroup == 1) {
               this.slice_del();
            }
         }

         // Same reset as before the other passes, combined into one assignment.
         this.ket = this.cursor = this.limit - textSize;
         // The last pass, again bounded only by markerEnd.
         grammarGroup = find_among_b(step3Among, 40);
         if (grammarGroup != 0) {
            this.bra = this.cursor;
            if (grammarGroup != 0 && grammarGroup == 1) {
               this.slice_del();
            }
         }

         // Restores the backward limit and cursor to the saved start; the returned true only says
         // the passes ran, not that any text was removed.
         this.limit_backward = step;
         this.cursor = step;
         return true;
      }
   }

   @Override
   public final boolean equals(Object o) {
      // Every instance counts as equal to every other, since none carries state between calls that
      // matters for equality.
      return o instanceof SuffixStemmer;
   }

   @Override
   public final int hashCode() {
      // Uses the class name's hash so that equal instances, which are all instances, share one
      // hash code.
      return SuffixStemmer.class.getName().hashCode();
   }

   static {
      // One instance is created here and handed to every table entry as the object the library
      // would call for an entry's routine.
      SuffixStemmer methodObject;
      // Each Among takes the text to match, the index of a shorter entry in the same table to try
      // when this one fails (-1 for none), the result code, a routine name and the routine's
      // owner.
      Among[] amongs = new Among[]{new Among("", -1, 1, "", methodObject = new SuffixStemmer()), new Among("", 0, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 8, 1, "", methodObject), new Among("", 8, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 12, 1, "", methodObject), new Among("", 12, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject)};
      step1Among = amongs;
      // Entries referring to an earlier index form chains that find_among_b follows back to
      // shorter endings.
      amongs = new Among[]{new Among("", -1, 1, "", methodObject), new Among("", 0, 1, "", methodObject), new Among("", 0, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 6, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 8, 1, "", methodObject), new Among("", 8, 1, "", methodObject), new Among("", 8, 1, "", methodObject), new Among("", 8, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 13, 1, "", methodObject), new Among("", 13, 1, "", methodObject), new Among("", 15, 1, "", methodObject), new Among("", 16, 1, "", methodObject), new Among("", 13, 1, "", methodObject), new Among("", 13, 1, "", methodObject), new Among("", 19, 1, "", methodObject), new Among("", 19, 1, "", methodObject), new Among("", 13, 1, "", methodObject), new Among("", 22, 1, "", methodObject), new Among("", 22, 1, "", methodObject), new Among("", 24, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 29, 1, "", methodObject), new Among("", 30, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 34, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 38, 1, "", methodObject), new Among("", 38, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 43, 1, "", methodObject), new Among("", 43, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 48, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 51, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 57, 1, "", methodObject), new Among("", 58, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 62, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 64, 1, "", methodObject), new Among("", 65, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 69, 1, "", methodObject)};
      step2Among = amongs;
      // The array lengths are 23, 71, 40 and 57, the same counts passed to find_among_b in stem.
      amongs = new Among[]{new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 5, 1, "", methodObject), new Among("", 5, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 10, 1, "", methodObject), new Among("", 10, 1, "", methodObject), new Among("", 10, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 15, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 22, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 29, 1, "", methodObject), new Among("", 29, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 36, 1, "", methodObject), new Among("", 27, 1, "", methodObject), new Among("", 27, 1, "", methodObject)};
      step3Among = amongs;
      amongs = new Among[]{new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 3, 1, "", methodObject), new Among("", 4, 1, "", methodObject), new Among("", 4, 1, "", methodObject), new Among("", 3, 1, "", methodObject), new Among("", 3, 1, "", methodObject), new Among("", 8, 1, "", methodObject), new Among("", 3, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 11, 1, "", methodObject), new Among("", 12, 1, "", methodObject), new Among("", 12, 1, "", methodObject), new Among("", 11, 1, "", methodObject), new Among("", 11, 1, "", methodObject), new Among("", 16, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 18, 1, "", methodObject), new Among("", 18, 1, "", methodObject), new Among("", 20, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 23, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 25, 1, "", methodObject), new Among("", 26, 1, "", methodObject), new Among("", 26, 1, "", methodObject), new Among("", 25, 1, "", methodObject), new Among("", 29, 1, "", methodObject), new Among("", 30, 1, "", methodObject), new Among("", 25, 1, "", methodObject), new Among("", 25, 1, "", methodObject), new Among("", 33, 1, "", methodObject), new Among("", 25, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 40, 1, "", methodObject), new Among("", 40, 1, "", methodObject), new Among("", 40, 1, "", methodObject), new Among("", 43, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 45, 1, "", methodObject), new Among("", -1, 1, "", methodObject), new Among("", 47, 1, "", methodObject), new Among("", 48, 1, "", methodObject), new Among("", 48, 1, "", methodObject), new Among("", 48, 1, "", methodObject), new Among("", 48, 1, "", methodObject), new Among("", 52, 1, "", methodObject), new Among("", 48, 1, "", methodObject), new Among("", 47, 1, "", methodObject), new Among("", 47, 1, "", methodObject)};
      step4Among = amongs;
      // The grouping table is set last, after all four suffix tables.
      vowelChars = new char[]{};
   }
}
