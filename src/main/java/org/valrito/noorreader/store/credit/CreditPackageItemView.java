package org.valrito.noorreader.store.credit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.CreditPackage;
import unnamed.DownloadRequest;
import unnamed.PurchaseTask;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

/**
 * CreditPackageItemView is a view of loaded {@link CreditPackage}
 * and binds a {@link CreditPackage} to a {@link LinearLayout} item
 */
public class CreditPackageItemView extends LinearLayout implements
        Bindable<CreditPackage> {
    private TextView titleView;
    private ImageView imageView;
    private CreditPackage item;

    /**
     * constructor
     * @param context the context
     * @param attrs attributeSet
     */
    public CreditPackageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * find and initialize view components
     * this method is called whenever components are inflate from their layout
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so views are looked up here. bind must not run
        // before this or titleView is still null.
        titleView = findViewById(R.id.txtCreditPackage);
        imageView = findViewById(R.id.imgCreditPackage);

        // right-align the title in right-to-left layouts
        if (LayoutUtils.checkRtlLayout())
            titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

        // style views
        ViewUtils.applyFont(titleView, Configuration.UIItem.LIST_ITEM_BOLD);

        // add click listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is set only in bind, so a click needs an earlier bind with a non-null
                // package.
                List<DownloadRequest> downloadRequests = new ArrayList<DownloadRequest>();
                downloadRequests.add(new DownloadRequest(item.getId()));

                new PurchaseTask(getContext(), downloadRequests).execute();
            }
        });
    }

    /**
     * Binds the given credit package to this view
     */
    public void setItemData(CreditPackage item) {
        // No callback is passed; bind does not use it.
        bind(item, null);
    }

    /**
     * @see Bindable#bind(Object, BindCallback)
     */
    @Override
    public void bind(CreditPackage item, BindCallback callback) {
        // just handle non null item
        if (item != null) {
            // A null item is ignored, keeping the previous title, image and click target.
            this.item = item;
            setTitle(TextFormatter.localizeDigits(this.item.getTitle(), TextFormatter.DEFAULT_NUMERALS));
            loadImage();
        }
    }

    /**
     * set item package title
     *
     * @param title the title
     */
    public void setTitle(CharSequence title) {
        ViewUtils.setTextOrHide(titleView, title, View.INVISIBLE);
    }

    /**
     * called for read item image data from serialized
     * {@link CreditPackage} and show it on {@link #imageView}
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void loadImage() {
        // The image arrives as Base64 text. Invalid Base64 throws IllegalArgumentException. Bytes
        // that are not a decodable image give a null bitmap, which is passed on to setImage.
        byte[] imageByteArray = Base64.decode(item.getImage(), Base64.DEFAULT);
        Bitmap bm = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
        ViewUtils.setImage(imageView, bm, null);
    }
}
