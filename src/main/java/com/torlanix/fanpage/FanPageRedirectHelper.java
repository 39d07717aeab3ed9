/*
 * Resolves where a link redirects to, away from the main thread, and hands the result to the
 * fragment over EventBus. A new thread opens the URL without following redirects and reads the
 * Location header, sending the stored cookie only to internal URLs. It falls back to the original
 * URL in three cases: an unparseable result, a market details link, or a URL on both the
 * configured web server and the official shop host. The FanPageRedirectEvent it posts always
 * carries either the resolved or the original URL.
 */
package com.torlanix.fanpage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.torlanix.base.config.NyConfigV2;
import com.torlanix.event.FanPageRedirectEvent;
import com.torlanix.utils.CookieHelper;
import com.torlanix.utils.TargetUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/* package */ class FanPageRedirectHelper {

    @NonNull
    private final Context context;

    /**
     * The context is used only to read the cookie header on the worker thread.
     */
    FanPageRedirectHelper(@NonNull Context context) {
        this.context = context;
    }

    void resolveRedirect(final String url) {
        // A new thread is started for each call, because Android does not allow network access on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String redirectUrl = url;
                HttpURLConnection conn = null;
                try {
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
                    // The cookie is sent only to the shop's own site (TargetUtils.isInternalUrl).
                    if (TargetUtils.INSTANCE.isInternalUrl(url, false)) {
                        conn.setRequestProperty("Cookie", CookieHelper.getCookieHeader(context));
                    }
                    // With redirects off, the Location header of the first response is read;
                    // getHeaderField opens the connection if needed. If an exception is thrown
                    // first, redirectUrl keeps the original url.
                    conn.setInstanceFollowRedirects(false);
                    redirectUrl = conn.getHeaderField("Location");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only the header is read: the connection and its stream are let go.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                if (!isValidUrl(redirectUrl)) {
                    redirectUrl = url;
                }
                if (isMarketUrl(redirectUrl)) {
                    redirectUrl = url;
                }
                if (url != null && url.contains(NyConfigV2.INSTANCE.getWebServer()) && url.contains(NyConfigV2.getOfficialShopUrlHost())) {
                    redirectUrl = url;
                }
                // The event is posted from this worker thread; the fragment's subscriber uses
                // ThreadMode.MAIN to receive it on the main thread.
                EventBus.getDefault().post(new FanPageRedirectEvent(redirectUrl));
            }

        }).start();
    }

    private boolean isMarketUrl(String url) {
        return url.toLowerCase().startsWith("market://details?id=");
    }

    /**
     * Valid here only means java.net.URL accepts the string, which needs a protocol it knows. A
     * failure is printed and reported as false.
     */
    private boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
