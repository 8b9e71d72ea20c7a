package org.valrito.applicationupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;

import unnamed.StringBuilderFactory;

public enum Market {
    @SerializedName("google_play")
    GOOGLE_PLAY,

    @SerializedName("bazaar")
    BAZAAR,

    @SerializedName("myket")
    MYKET;

    /**
     * Case-insensitive match against each store's package; null for any other package. This is how
     * the list methods drop handlers that are not listed stores.
     */
    public static Market fromPackage(String packageName) {
        for (Market value : values()) {
            if (value.getPackage().equalsIgnoreCase((packageName))) {
                return value;
            }
        }
        return null;
    }

    public String getPackage() {
        switch (this) {
        case GOOGLE_PLAY:
            return "com.android.vending";
        case BAZAAR:
            return "com.farsitel.bazaar";
        case MYKET:
            return "ir.mservices.market";
        default:
            return "";
        }
    }
    
    /**
     * Opens a URL by offering every handler except this app in a chooser. The first labeled intent
     * becomes the chooser's target and the rest become initial intents. If no handler resolves,
     * only this app does, or the chooser fails, the plain view intent is started instead.
     */
    public static void openWebPage(Context context, String location) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        if(resInfos.isEmpty()) {
            context.startActivity(intent);
            return;
        }
        
        ArrayList<LabeledIntent> labeledIntents = new ArrayList<>();
        
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            if(!packageName.equals(context.getPackageName())) {
                Intent newIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(location))
                        .setPackage(packageName)
                        .setClassName(packageName,resInfo.activityInfo.name);
                labeledIntents.add(new LabeledIntent(newIntent, 
                        packageName, resInfo.loadLabel(pm), resInfo.icon));
            }
        }

        if(labeledIntents.size()>0) {
            try{
                final Intent chooser = Intent.createChooser(labeledIntents.remove(0), "Open with");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        labeledIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooser);
                return;
            }catch (Exception ignore){}
        }

        context.startActivity(intent);
    }

    /**
     * Google Play counts as available only when a package named com.google.market appears in the
     * installed list. That list is taken with the flag that also includes uninstalled packages
     * whose data was kept. The other stores are checked by their own package.
     */
    public boolean isAvailable(Context context) {
        switch (this) {
        case GOOGLE_PLAY:
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo p : packs) {
                if (p.packageName.equals("com.google.market")) {
                    return true;
                }
            }
            return false;
        case BAZAAR:
        case MYKET:
        default:
            return isPackageInstalled(context, getPackage());
        }
    }

    /**
     * True when the package manager knows the package; NameNotFoundException means it is not
     * installed.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private Intent getApplicationIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(
                StringBuilderFactory.create("market://details?id=")
                .append(context.getPackageName()).toString()))
                .setPackage(getPackage());
    }

    /**
     * Tries the store app first. If starting it throws, for example because the store is not
     * installed, it opens the store's website page for this app instead.
     */
    public void openApplicationPage(Context context) {
        try {
            context.startActivity(getApplicationIntent(context));
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            switch (this) {
            case GOOGLE_PLAY:
                intent.setData(Uri
                        .parse(StringBuilderFactory
                                .create("https://play.google.com/store/apps/details?id=")
                                .append(context.getPackageName()).toString()));
                break;
            case BAZAAR:
                intent.setData(Uri
                        .parse(StringBuilderFactory.create("https://cafebazaar.ir/app/")
                        .append(context.getPackageName()).toString()));
                break;
            case MYKET:
                intent.setData(Uri
                        .parse(StringBuilderFactory.create("https://myket.ir/app/")
                        .append(context.getPackageName()).toString()));
                break;
            default:
                break;
            }
            context.startActivity(intent);
        }
    }


    private Intent getCommentIntent(Context context) {
        Intent result = null;
        switch (this) {
            case GOOGLE_PLAY:
                result = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(StringBuilderFactory
                            .create("market://details?id=")
                            .append(context.getPackageName()).toString()))
                        .setPackage(getPackage());
                break;
            case BAZAAR:
                result = new Intent(Intent.ACTION_EDIT)
                        .setData(Uri.parse(StringBuilderFactory
                            .create("bazaar://details?id=")
                            .append(context.getPackageName()).toString()))
                        .setPackage(getPackage());
                break;
            case MYKET:
                result = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(StringBuilderFactory
                            .create("myket://comment?id=")
                            .append(context.getPackageName()).toString()))
                        .setPackage(getPackage());
                break;
        }
        return result;
    }

    /**
     * Returns false instead of throwing when the store cannot take the intent.
     */
    public boolean openCommentPage(Context context) {
        boolean res = true;
        try {
            context.startActivity(getCommentIntent(context));
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    private static boolean openCommentPage(Context context, List<Market> markets) {
        if (markets.size() > 0) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    StringBuilderFactory.create("market://details?id=")
                    .append(context.getPackageName()).toString()));
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            final ArrayList<LabeledIntent> labeledIntents = new ArrayList<>();

            if (!resolveInfos.isEmpty()) {
                for (final ResolveInfo resolveInfo : resolveInfos) {
                    final String packageName = resolveInfo.activityInfo.packageName;
                    Market m = fromPackage(packageName);
                    if (m != null && markets.contains(m)) {
                        Intent storeIntent = m.getCommentIntent(context);
                        if (storeIntent != null) {
                            storeIntent.setClassName(packageName, resolveInfo.activityInfo.name);
                            labeledIntents.add(
                                new LabeledIntent(storeIntent, packageName,
                                        resolveInfo.loadLabel(pm),
                                        resolveInfo.icon)
                            );
                        }
                    }
                }
            }
            if (labeledIntents.size() > 0) {
                try {
                    Intent finalIntent = Intent.createChooser(labeledIntents.remove(0),
                            context.getString(R.string.market_chooser_title));
                    finalIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                            labeledIntents.toArray(new Parcelable[0])
                    );
                    context.startActivity(finalIntent);
                    return true;
                }
                catch(Exception ignored) {}
            }
        }
        return false;
    }

    /**
     * Builds the same chooser as the review variant, but with app-page intents. If no listed store
     * resolves, it falls back to Google Play's single-store method when Google Play is listed,
     * else to the first listed store. For [BAZAAR, MYKET] with neither installed, Bazaar's page
     * opens on its website. A null or empty list does nothing.
     */
    public static void openApplicationPage(Context context, List<Market> markets) {
        if (markets != null && markets.size() > 0) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(StringBuilderFactory.create("market://details?id=")
                    .append(context.getPackageName()).toString()));
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            final ArrayList<LabeledIntent> labeledIntents = new ArrayList<>();
            if (!resolveInfos.isEmpty()) {
                for (final ResolveInfo resolveInfo : resolveInfos) {
                    final String packageName = resolveInfo.activityInfo.packageName;
                    Market m = fromPackage(packageName);
                    if (m != null && markets.contains(m)) {
                        Intent storeIntent = m.getApplicationIntent(context);
                        if (storeIntent != null) {
                            storeIntent.setClassName(packageName, resolveInfo.activityInfo.name);
                            labeledIntents.add(
                                new LabeledIntent(storeIntent, packageName,
                                    resolveInfo.loadLabel(pm),
                                    resolveInfo.icon)
                            );
                        }
                    }
                }
            }
            if (labeledIntents.size() > 0) {
                try {
                    Intent finalIntent = Intent.createChooser(labeledIntents.remove(0),
                            context.getString(R.string.market_chooser_title));
                    finalIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        labeledIntents.toArray(new Parcelable[0])
                    );
                    context.startActivity(finalIntent);
                    return;
                }catch(Exception ignored){}
            }

            if (markets.contains(Market.GOOGLE_PLAY)) {
                Market.GOOGLE_PLAY.openApplicationPage(context);
            } else {
                markets.get(0).openApplicationPage(context);
            }
        }
    }
}
