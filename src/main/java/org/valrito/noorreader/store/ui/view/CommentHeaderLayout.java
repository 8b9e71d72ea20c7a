/*
 * Shows a rating summary: the average rating as text and on a RatingBar, the total comment count,
 * and a count with a progress bar for each of five levels. The constructor inflates the layout and
 * binds its views. It then converts every TextView already in the layout to shifted digits with
 * the medium font. setData later fills the views, formatting counts with comma grouping and the
 * same digit conversion. Each bar is filled with its level's share of the total count, either
 * animated over one second or set at once, depending on the animate flag.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.BookRate;
import unnamed.MathUtils;

/**
 * Contains sumamry of comments, includes items like avearge level, count  of rates  for each level , and the whole comments count
 *
 */
public class CommentHeaderLayout extends RelativeLayout {
    /**
     * Holds the last data passed to setData. animateRowBar reads the total count from it, so
     * setData must run before any bar is updated.
     */
    public BookRate          stats;
    /**
     * Chooses between animated and immediate bar updates; true unless setAnimation changes it.
     */
    public boolean           animate = true;
    public RelativeLayout    headerLayout;
    public RatingBar         ratingBar;
    public TextView          avgRateText;
    public TextView          avgTitleText;
    public TextView          avgText1;
    public TextView          avgText2;
    public TextView          avgText3;
    public TextView          avgText4;
    public TextView          avgText5;
    public ProgressBar       rowBar1;
    public ProgressBar       rowBar2;
    public ProgressBar       rowBar3;
    public ProgressBar       rowBar4;
    public ProgressBar       rowBar5;

    public CommentHeaderLayout(Context context) {
        this(context, null);
    }

    public CommentHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View.inflate(getContext(), R.layout.comments_book_header_layout, this);
        headerLayout = findViewById(R.id.comments_book_header_layout);
        avgRateText = findViewById(R.id.comments_book_avg_rate);
        avgTitleText = findViewById(R.id.comments_book_avg_title);
        // These labels are looked up but not stored; setBatchTypeface still converts their text
        // and font.
        TextView tv1 = findViewById(R.id.comment_avg_tv1);
        TextView tv2 = findViewById(R.id.comment_avg_tv2);
        TextView tv3 = findViewById(R.id.comment_avg_tv3);
        TextView tv4 = findViewById(R.id.comment_avg_tv4);
        TextView tv5 = findViewById(R.id.comment_avg_tv5);
        avgText1 = findViewById(R.id.comment_avg_tv11);
        avgText2 = findViewById(R.id.comment_avg_tv12);
        avgText3 = findViewById(R.id.comment_avg_tv13);
        avgText4 = findViewById(R.id.comment_avg_tv14);
        avgText5 = findViewById(R.id.comment_avg_tv15);
        rowBar1 = findViewById(R.id.comment_avg_pb1);
        rowBar2 = findViewById(R.id.comment_avg_pb2);
        rowBar3 = findViewById(R.id.comment_avg_pb3);
        rowBar4 = findViewById(R.id.comment_avg_pb4);
        rowBar5 = findViewById(R.id.comment_avg_pb5);
        ratingBar = findViewById(R.id.comments_book_avg_rate_bar);

        // The rating bar's drawable is tinted with a fixed color only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#a0a0a0"), PorterDuff.Mode.SRC_ATOP);
        }

        setBatchTypeface(headerLayout);
    }

    /**
     * Formats with US rules and a comma grouping separator before converting digits, so 12345
     * becomes 12,345 written in the shifted digits.
     */
    public static String formatCount(int count) {
        DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols decimalFormatSymbols = nf.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(',');
        nf.setDecimalFormatSymbols(decimalFormatSymbols);
        return toPersianDigits(nf.format(count));
    }

    /**
     * Shifts each character from '0' to '9' (codes 48 to 57) up by 1728 code points and leaves
     * every other character, such as commas and dots, unchanged; '5' (53) becomes character 1781.
     */
    public static String toPersianDigits(String num) {
        char[] chars = num.toCharArray();
        final int zero = '0';

        for (int i = 0; i < chars.length; i++) {
            int c = chars[i];

            if (c <= 57 && c >= zero) {
                chars[i] = (char) (1728 + c);
            }
        }

        return new String(chars);
    }

    /**
     * Walks the view tree depth first, recursing into every child group. Each TextView gets its
     * text rewritten with shifted digits and the medium typeface; a null root does nothing.
     */
    private static void setBatchTypeface(ViewGroup root) {
        if (root == null) {
            return;
        }

        int count = root.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);

            if (child instanceof ViewGroup) {
                setBatchTypeface((ViewGroup) child);
            }

            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setText(toPersianDigits(textView.getText().toString()));
                textView.setTypeface(Font.MEDIUM.getTypeface());
            }
        }
    }

    public void setData(BookRate stats) {
        this.stats = stats;
        // The converted average is cut to at most three characters, so an average of 4.25 shows
        // only 4.2.
        String ratingText = toPersianDigits(String.valueOf(this.stats.getAverage()));
        ratingText = ratingText.length() > 3 ? ratingText.substring(0, 3) : ratingText;
        avgRateText.setText(ratingText);
        avgTitleText.setText(formatCount(this.stats.getCommentCount()));
        avgText1.setText(formatCount(this.stats.getLevel1Count()));
        avgText2.setText(formatCount(this.stats.getLevel2Count()));
        avgText3.setText(formatCount(this.stats.getLevel3Count()));
        avgText4.setText(formatCount(this.stats.getLevel4Count()));
        avgText5.setText(formatCount(this.stats.getLevel5Count()));
        ratingBar.setRating(this.stats.getAverage());
        animateRowBar(this.stats.getLevel1Count(), rowBar1);
        animateRowBar(this.stats.getLevel2Count(), rowBar2);
        animateRowBar(this.stats.getLevel3Count(), rowBar3);
        animateRowBar(this.stats.getLevel4Count(), rowBar4);
        animateRowBar(this.stats.getLevel5Count(), rowBar5);
    }

    /**
     * Uses the integer percent of the total, so 7 of 20 gives 35 and any remainder is dropped.
     */
    public final void animateRowBar(int rate, ProgressBar pb) {
        int progress = rate * 100 / this.stats.getTotalCount();

        if (animate) {
            pb.startAnimation(new RatingProgressAnimation(pb, progress));
        } else {
            pb.setProgress(progress);
        }
    }

    /**
     * Affects only bars set by later setData calls.
     */
    public void setAnimation(boolean animate) {
        this.animate = animate;
    }

    /**
     * Runs for one second from 0 toward the target percent. On each frame it writes the value
     * MathUtils.lerp returns for the current time to the bar, truncated to an int.
     */
    public final class RatingProgressAnimation extends Animation {
        public ProgressBar bar;
        public float       startValue;
        public float       targetValue;

        public RatingProgressAnimation(ProgressBar bar, float targetValue) {
            super();
            this.bar = bar;
            this.startValue = 0f;
            this.targetValue = targetValue;
            setDuration(1000);
        }

        @Override
        public final void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = MathUtils.lerp(targetValue, startValue, interpolatedTime, startValue);
            bar.setProgress((int) value);
        }
    }
}
