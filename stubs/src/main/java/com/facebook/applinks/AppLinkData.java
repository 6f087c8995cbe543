/* Stand-in for the Facebook SDK (not the SDK): deferred app links. The deferred link is the data
 * Uri of the intent that started the activity passed in; its "ref" and "promo_code" query
 * parameters are the ref and promotion code. The answer is posted to the main looper. */
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        Uri uri = null;
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            uri = ((Activity) context).getIntent().getData();
        }
        final AppLinkData data = uri != null ? new AppLinkData(uri) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (handler != null) handler.onDeferredAppLinkDataFetched(data);
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getRef() {
        return queryParameter("ref");
    }

    public String getPromotionCode() {
        return queryParameter("promo_code");
    }

    public JSONObject getAppLinkData() {
        JSONObject json = new JSONObject();
        try {
            json.put("target_url", targetUri.toString());
        } catch (JSONException ignored) {
            // A string value under a non-null key cannot fail.
        }
        return json;
    }

    private String queryParameter(String name) {
        return targetUri.isHierarchical() ? targetUri.getQueryParameter(name) : null;
    }
}
