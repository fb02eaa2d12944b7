/*
 * Stand-in for the outside Casee ad SDK's banner view, which can't be had: a plain TextView with the
 * members CaseeAdapter calls. It asks the ad server named by the manifest setting CASEE_AD_SERVER
 * for an ad for its key, shows the reply's text, and reports onReceiveAd on a 2xx reply,
 * onFailedToReceiveAd otherwise.
 */
package cn.casee.adsdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.TextView;

public class CaseeAdView extends TextView {
    public interface AdListener {
        void onReceiveAd(CaseeAdView view);

        void onFailedToReceiveAd(CaseeAdView view);
    }

    private volatile AdListener listener;

    public CaseeAdView(final Activity activity, final String key, final boolean test, int interval,
            int backgroundColor, int textColor, boolean hidden) {
        super(activity);
        setBackgroundColor(backgroundColor);
        setTextColor(textColor);
        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                final String text = fetch(activity, key, test);
                handler.post(new Runnable() {
                    public void run() {
                        AdListener l = listener;
                        if (text != null) setText(text);
                        if (l == null) return;
                        if (text != null) l.onReceiveAd(CaseeAdView.this);
                        else l.onFailedToReceiveAd(CaseeAdView.this);
                    }
                });
            }
        }.start();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** The reply's text on a 2xx reply, null otherwise. */
    private static String fetch(Activity activity, String key, boolean test) {
        try {
            String server = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CASEE_AD_SERVER");
            HttpURLConnection c = (HttpURLConnection) new URL(server + "?key="
                    + URLEncoder.encode(key, "UTF-8") + "&test=" + test).openConnection();
            if (c.getResponseCode() / 100 != 2) return null;
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
