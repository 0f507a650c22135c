/*
 * Holds the intent, title and News item that handleDeepLink had ready, and posts their
 * notification once FestApiClient reports the item was fetched. The response itself is ignored,
 * and the service's pushTag is read at completion rather than when the callback was created.
 */
package com.bridania.master.push.gcm;

import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.model.News;

final class ItemFetchCallback implements FestApiClient.FestApiCallback {

    private final GCMIntentService service;
    private final Intent intent;
    private final String title;
    private final News news;

    ItemFetchCallback(final GCMIntentService service, final Intent intent, final String title, final News news) {
        this.service = service;
        this.intent = intent;
        this.title = title;
        this.news = news;
    }

    @Override
    public final void onComplete(final FestModel response) {
        service.sendNotification(intent, title, news.getTitle(), news.getId(), service.pushTag);
    }
}
