// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks: reads the deep link from a long dynamic link
// (https://<domain>/?link=<deep link>&...) in the intent's data. Short links would need the link service to
// resolve them, so they, like an intent without a dynamic link, give a null result.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || data.isOpaque()) {
            return Tasks.forResult(null);
        }
        String link = data.getQueryParameter("link");
        if (link == null || link.isEmpty()) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
    }
}
