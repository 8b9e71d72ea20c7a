/*
 * Carries two bitmap-backed drawables, a width and height pair and two styled text sequences
 * through a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in that same order, rebuilding each drawable from its bitmap. CREATOR sends
 * unparcelling to that constructor. The context field is set only by the Context constructor and
 * is never written to the parcel, so an unparcelled instance has a null context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class DrawableTextParcelable implements Parcelable {
   /**
    * Android looks up a static field with exactly this name to recreate instances from a Parcel.
    */
   public static final Parcelable.Creator<DrawableTextParcelable> CREATOR = new DrawableTextParcelableCreator();

   public Drawable drawable;
   public BitmapDrawable bitmapDrawable;
   public int width;
   public int height;
   public CharSequence title;
   public CharSequence subtitle;
   public Context context;

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(final Parcel dest, final int flags) {
      // Both drawables must be non-null, and this one must be a BitmapDrawable or the cast throws
      // ClassCastException; only the bitmaps are written, not the drawable objects.
      dest.writeParcelable(((BitmapDrawable)this.drawable).getBitmap(), flags);
      dest.writeParcelable(this.bitmapDrawable.getBitmap(), flags);
      dest.writeInt(this.width);
      dest.writeInt(this.height);
      // TextUtils keeps any spans on the text, and TextUtils.CHAR_SEQUENCE_CREATOR restores them
      // in the Parcel constructor.
      TextUtils.writeToParcel(this.title, dest, flags);
      TextUtils.writeToParcel(this.subtitle, dest, flags);
   }

   public DrawableTextParcelable(final Context context) {
      super();
      this.context = context;
   }

   public DrawableTextParcelable(final Parcel src) {
      super();

      // Fields are read in exactly the write order: two bitmaps, two ints, then two char
      // sequences; reordering either side shifts every later field.
      Bitmap bitmap = src.readParcelable(DrawableTextParcelable.class.getClassLoader());
      // No Context exists on this path, so system resources back each rebuilt drawable.
      this.drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
      bitmap = src.readParcelable(DrawableTextParcelable.class.getClassLoader());
      this.bitmapDrawable = new BitmapDrawable(Resources.getSystem(), bitmap);
      this.width = src.readInt();
      this.height = src.readInt();
      this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(src);
      this.subtitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(src);
   }

   private static final class DrawableTextParcelableCreator implements Creator<DrawableTextParcelable> {
      DrawableTextParcelableCreator() {
         super();
      }

      @Override
      public DrawableTextParcelable createFromParcel(Parcel source) {
         return new DrawableTextParcelable(source);
      }

      @Override
      public DrawableTextParcelable[] newArray(int size) {
         return new DrawableTextParcelable[size];
      }
   }
}
