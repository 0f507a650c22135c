package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

/**
 * One news item: image, title, date, the text with its links, and a button to its web page when
 * it has one. Opened with the news id under "news_id" (and, from notifications, the app id).
 */
public class NewsDetailActivity extends BaseActivity {

    public static final String EXTRA_NEWS_ID = "news_id";
    public static final String EXTRA_APP_ID = "app_id";

    public static Intent createIntent(Context context, long newsId, int appId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(EXTRA_NEWS_ID, newsId);
        intent.putExtra(EXTRA_APP_ID, appId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        setDrawerAllEnabled(false);

        long newsId = getIntent().getLongExtra(EXTRA_NEWS_ID, -1);
        final News news;
        try {
            news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, newsId);
        } catch (Exception e) {
            // the item is not (or no longer) in the package
            finish();
            return;
        }
        if (news == null) {
            finish();
            return;
        }

        setTitle(news.getTitle());
        ((TextView) findViewById(R.id.news_detail_title)).setText(news.getTitle());
        ((TextView) findViewById(R.id.news_detail_date)).setText(Utils.getNewsNotificationDate(news.getCreatedDate()));

        TextView text = (TextView) findViewById(R.id.news_detail_text);
        text.setText(news.getText() == null ? "" : Html.fromHtml(news.getText()));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView image = (ImageView) findViewById(R.id.news_detail_image);
        if (news.getBigImageUrl() == null || news.getBigImageUrl().isEmpty()) {
            image.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(this, news.getBigImageUrl(), image);
        }

        View link = findViewById(R.id.news_detail_link);
        if (news.getUrl() == null || news.getUrl().isEmpty()) {
            link.setVisibility(View.GONE);
        } else {
            link.setOnClickListener(v -> {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("webview_url", news.getUrl());
                startActivity(intent);
            });
        }

        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }
}
