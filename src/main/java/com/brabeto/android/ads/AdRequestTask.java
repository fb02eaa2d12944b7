/*
 * Fetches ad content over HTTP and hands script text to the ad view's web view. fetchAd first
 * checks a status stored through ConfigStore and, when it matches one marker, returns that marker
 * without touching the network; otherwise it reads AdTracker's proxy settings, calls fetchUrl, and
 * stores two of the possible result labels through saveStatus. fetchUrl turns each failure it
 * catches into a labelled BufferInfo instead of throwing, and leaves body reading to readStream,
 * which uses a Timer and a shared TimeoutFlag to decide when to stop. onCallback is the AdCallback
 * path that loads a received script.
 */
package com.brabeto.android.ads;

import strings.StringDecoder;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Properties;
import java.util.Timer;

class AdRequestTask implements AdCallback {
    AdView adView;

    private AdRequestTask() {
    }

    AdRequestTask(AdView adView) {
        this.adView = adView;
    }

    @Override // com.brabeto.android.ads.AdCallback
    public void onCallback(String script) {
        // The web view is looked up twice; the check makes the callback do nothing when there is
        // none.
        if (AdView.getWebView(this.adView) != null) {
            AdView.getWebView(this.adView).loadContent(script);
        }
    }

    /**
     * Returns a BufferInfo whose text carries a persisted status, a fetch result or error, or a
     * fixed marker for proxy mode 0.
     */
    protected static final BufferInfo fetchAd(Context context, String adUrl) {
        BufferInfo result;
        // The stored status is read on every call, so once the first marker is stored, every later
        // call returns it without fetching until the stored value changes.
        byte[] buffer = ConfigStore.read(context, StringDecoder.decode(3879));
        String status = buffer != null ? new String(buffer) : null;
        // Calling equals on the constant tolerates a null status when nothing was stored.
        if (StringDecoder.decode(2545).equals(status)) {
            AdLog.logError(StringDecoder.decode(3767));
            result = new BufferInfo(StringDecoder.decode(2545));
        } else {
            ProxyConfig proxy = AdTracker.getProxyConfig(context);
            // Mode 0 skips the network and returns a fixed marker; any other mode passes host and
            // port on, and fetchUrl may still connect directly if they look unusable.
            if (proxy.mode != 0) {
                result = fetchUrl(adUrl, proxy.host, proxy.port);
                String label = result.text;
                // Only the first of these two labels is checked at the top of fetchAd, so only it
                // stops later fetches; the second is stored but not consulted here.
                if (label.equals(StringDecoder.decode(2545))) {
                    AdLog.logWarn(StringDecoder.decode(3799));
                    saveStatus(context, StringDecoder.decode(2545));
                } else if (label.equals(StringDecoder.decode(2549))) {
                    AdLog.logWarn(StringDecoder.decode(3830));
                    saveStatus(context, StringDecoder.decode(2549));
                } else if (label.startsWith(StringDecoder.decode(3861))) {
                    AdLog.logError(StringDecoder.decode(3867) + label);
                }
            } else {
                AdLog.logWarn(StringDecoder.decode(3392));
                result = new BufferInfo(StringDecoder.decode(2553));
            }
        }
        return result;
    }

    private static void saveStatus(Context context, String status) {
        // getBytes uses the platform default charset, which matches the new String(buffer)
        // decoding in fetchAd.
        ConfigStore.write(context, StringDecoder.decode(3879), status.getBytes());
    }

    private static BufferInfo fetchUrl(String adUrl, String proxyHost, String proxyPort) {
        HttpURLConnection connection;
        InputStream dataInput = null;
        URL url = null;
        if (adUrl != null) {
            try {
                url = new URL(adUrl);
            } catch (MalformedURLException e) {
                return new BufferInfo(StringDecoder.decode(3418));
            }
        }
        // The proxy is used only when the host has at least 7 characters and a port is given; a
        // 6-character host, for example, gives a direct connection that also sets one request
        // header to the URL's host.
        if (proxyHost == null || proxyHost.length() < 7 || proxyPort == null) {
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                return new BufferInfo(StringDecoder.decode(3472));
            }
            connection.setRequestProperty(StringDecoder.decode(3485), url.getHost());
        } else {
            // Proxy settings go into JVM-wide system properties and are not put back here, so they
            // stay in force for connections opened later in the process.
            Properties prop = System.getProperties();
            System.getProperties().put(StringDecoder.decode(3428), StringDecoder.decode(3437));
            prop.setProperty(StringDecoder.decode(3442), proxyHost);
            prop.setProperty(StringDecoder.decode(3457), proxyPort);
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                return new BufferInfo(StringDecoder.decode(3472));
            }
        }
        try {
            connection.setRequestMethod(StringDecoder.decode(3490));
        } catch (ProtocolException e) {
            return new BufferInfo(StringDecoder.decode(3494));
        }
        // Connect and read each time out after 10000 ms, and redirects are followed.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(true);
        try {
            connection.connect();
        } catch (IOException e) {
            return new BufferInfo(StringDecoder.decode(3507));
        }
        // -1 stands for a header that is absent or does not parse as an int.
        int maxlen = -1;
        int timeout = -1;
        try {
            // The body is read only for a 200 response whose content type is missing or matches
            // neither of the two prefixes. A matching type gets its own label.
            if (connection.getResponseCode() == 200) {
                String contentType = connection.getContentType();
                if (contentType == null || !contentType.startsWith(StringDecoder.decode(3521)) && !contentType.startsWith(StringDecoder.decode(3546))) {
                    try {
                        String strval = connection.getHeaderField(StringDecoder.decode(3586));
                        if (strval != null) {
                            maxlen = Integer.parseInt(strval);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String strval = connection.getHeaderField(StringDecoder.decode(3598));
                        if (strval != null) {
                            timeout = Integer.parseInt(strval);
                        }
                    } catch (Exception e) {
                    }
                    // A missing, unparsable, zero or negative timeout header becomes 500 ms.
                    if (timeout <= 0) {
                        timeout = 500;
                    }
                    connection.getURL();
                    dataInput = connection.getInputStream();
                    AdView.trace(StringDecoder.decode(3612) + timeout);
                    AdView.trace(StringDecoder.decode(3627) + maxlen);
                    // readStream arms its timer only when both values are positive, so with maxlen
                    // -1 the body is read to end of stream.
                    return readStream(dataInput, maxlen, timeout);
                }
                return new BufferInfo(StringDecoder.decode(3563));
            }
            // Any status other than 200 gets this label and the body is not read.
            return new BufferInfo(StringDecoder.decode(3640));
        } catch (IOException e) {
            return new BufferInfo(StringDecoder.decode(3651));
        } finally {
            // The finally block runs after each return above; a failed close replaces the pending
            // result with its own label, because a return in finally overrides the one in try.
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (IOException e) {
                    return new BufferInfo(StringDecoder.decode(3574));
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static BufferInfo readStream(InputStream dataInput, int maxlen, int timeout) {
        // Bytes pile up in memory and are decoded at the end with the default charset.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
        Timer timer = null;
        byte[] buf = new byte[1024];
        TimeoutFlag flag = new TimeoutFlag();
        // Example: with maxlen 2048 and timeout 500, the task sets flag.expired after 500 ms, and
        // reading stops at the first chunk after that which takes the total above 2048 bytes;
        // otherwise it runs to end of stream.
        if (maxlen > 0 && timeout > 0) {
            timer = new Timer();
            timer.schedule(new ReadTimeoutTask(flag), timeout);
        }
        int count = 0;
        long opentime = System.currentTimeMillis();
        try {
            while (true) {
                // The timer only sets a flag and cannot interrupt a blocked read, so the check
                // runs only after a read returns.
                int rc = dataInput.read(buf);
                if (rc < 0) {
                    break;
                }
                stream.write(buf, 0, rc);
                count += rc;
                // Stop once more than the declared length was read and the timer has fired
                if (maxlen > 0 && count > maxlen && flag.expired) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        // An exception ends the loop with no error, and the bytes read so far are still returned.
        long closetime = System.currentTimeMillis();
        // Cancelling ends the Timer's background thread, which exists only when both limits were
        // positive.
        if (timer != null) {
            timer.cancel();
        }
        return new BufferInfo(new String(stream.toByteArray()), opentime, closetime);
    }
}
