/*
 * Static helpers for the ad code: bitmap tinting, manifest meta-data lookup, digest-to-hex, device
 * and locale facts, localized strings, and opening URLs. The URL openers form a chain:
 * openUrlWithFallback rewrites one of two prefixes and starts an intent, and falls back to
 * openBrowser with the original URL when no activity takes it. openBrowser either lays a full-size
 * BannerView over the activity when AdManager reports fullscreen, or starts an intent.
 * openExternalUrl starts an intent for any non-null valid URL.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

final class AdUtils {
    private AdUtils() {
    }

    /**
     * Paints every pixel with non-zero alpha white and keeps its alpha. Returns null when the
     * resource cannot be decoded.
     */
    protected static final Bitmap loadTintedBitmap(Context context, int resource, int degree, float scale) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resource);
        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            // One int per pixel, indexed row * width + column; for example row 2, column 3 of a
            // 10-wide image is index 23.
            int[] pixels = new int[width * height];
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            bm.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int alpha = Color.alpha(pixels[(i * width) + j]);
                    // Fully transparent pixels keep their original colour bits.
                    if (alpha > 0) {
                        pixels[(i * width) + j] = Color.argb(alpha, red, green, blue);
                    }
                }
            }
            Bitmap monoBm = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // The source is recycled only when createBitmap returned a distinct object, so a
            // bitmap still in use is not recycled.
            if (monoBm != bm) {
                bm.recycle();
            }
            Matrix transform = new Matrix();
            // Rotation comes before scaling; for example degree 90 and scale 2 turn a 10x20 bitmap
            // into a 40x20 one.
            transform.postRotate(degree);
            transform.postScale(scale, scale);
            bm = Bitmap.createBitmap(monoBm, 0, 0, monoBm.getWidth(), monoBm.getHeight(), transform, true);
            if (monoBm != bm) {
                monoBm.recycle();
            }
        }
        return bm;
    }

    protected static final String getMetaData(Context context, String key) {
        String ret = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai != null) {
                // A missing meta-data bundle or key makes this throw, and the catch turns that
                // into a null result; values found are trimmed.
                ret = ai.metaData.getString(key).trim();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    protected static final String digestHex(String string) {
        String ret;
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(493));
            byte[] hash = digest.digest(string.getBytes());
            // Signum 1 reads the hash as a positive number; toString(16) drops leading zero
            // digits, and the loop prepends the padding string until the length reaches 32.
            BigInteger bigInt = new BigInteger(1, hash);
            for (ret = bigInt.toString(16); ret.length() < 32; ret = StringDecoder.decode(497) + ret) {
            }
            return ret;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    protected static final String getCountry() {
        return Locale.getDefault().getCountry();
    }

    protected static final void openUrlWithFallback(Context context, String url, AdTracker tracker) {
        if (url != null) {
            String market = null;
            // replaceFirst treats the patterns as regular expressions; the second prefix is tried
            // only when the first rewrite changed nothing, and both map to the same replacement.
            if (url != null) {
                market = url.replaceFirst(StringDecoder.decode(428), StringDecoder.decode(455));
                if (url.equals(market)) {
                    market = url.replaceFirst(StringDecoder.decode(465), StringDecoder.decode(455));
                }
            }
            Uri marketUri = Uri.parse(market);
            Intent intent = new Intent(StringDecoder.decode(228), marketUri);
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no activity handles the rewritten URL, the original URL is passed to
            // openBrowser.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openBrowser(context, url, tracker);
            }
        }
    }

    protected static final void openBrowser(Context context, String url, AdTracker tracker) {
        if (url != null && URLUtil.isValidUrl(url)) {
            // In fullscreen mode no intent is started: a full-size BannerView loads the URL, or
            // nothing happens when one is already showing; the context must then be an Activity,
            // or the cast throws.
            if (AdManager.isFullscreen()) {
                if (!BannerView.isShowing()) {
                    BannerView bannerView = new BannerView(context);
                    // The tracker goes through a static method on BannerView, not through the new
                    // instance.
                    BannerView.setTracker(tracker);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    ((Activity) context).addContentView(bannerView, lp);
                    bannerView.loadUrl(url);
                    return;
                }
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(StringDecoder.decode(228), uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected static final void openExternalUrl(Context context, String url) {
        if (url != null && URLUtil.isValidUrl(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(StringDecoder.decode(228), uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected static final String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    protected static final String getModel() {
        return android.os.Build.MODEL;
    }

    protected static final String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Matches the prefixes openUrlWithFallback rewrites; ForwardingWebViewClient uses it to route
     * such URLs to its listener.
     */
    protected static final boolean isIntentUrl(String url) {
        return url != null && (url.startsWith(StringDecoder.decode(455)) || url.startsWith(StringDecoder.decode(428)) || url.startsWith(StringDecoder.decode(465)));
    }

    protected static final String getLocalizedString(String key) {
        String languageCode = Locale.getDefault().getLanguage();
        String value = null;
        try {
            // For one language code the country chooses the bundle: the matching country gets
            // SIMPLIFIED_CHINESE and every other country TRADITIONAL_CHINESE; all other languages
            // use Locale.US.
            if (StringDecoder.decode(188).equals(languageCode)) {
                if (StringDecoder.decode(191).equals(Locale.getDefault().getCountry())) {
                    ResourceBundle bundle = ResourceBundle.getBundle(StringDecoder.decode(194), Locale.SIMPLIFIED_CHINESE);
                    value = bundle.getString(key);
                } else {
                    ResourceBundle bundle = ResourceBundle.getBundle(StringDecoder.decode(194), Locale.TRADITIONAL_CHINESE);
                    value = bundle.getString(key);
                }
            } else {
                ResourceBundle bundle = ResourceBundle.getBundle(StringDecoder.decode(194), Locale.US);
                value = bundle.getString(key);
            }
        } catch (MissingResourceException e) {
        }
        // A missing bundle or key leaves value null.
        return value;
    }
}
