package com.bridania.master.social.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the official news: image, title, date and the start of the text, with a share button
 * whose click goes to the activity's onClickShare with the News under the NEWS_ITEM tag. Row ids
 * are news ids.
 */
public class NewsAdapter extends BaseAdapter {

    /** View tag key of the News a row's share button shares. */
    public static final int NEWS_ITEM = R.id.news_item;

    /** The news items of a list, in the order shown. */
    public static class NewsDataSet implements DataSet {
        public List<News> list = new ArrayList<>();
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final NewsDataSet dataSet;

    public NewsAdapter(Context context, NewsDataSet dataSet) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public int getCount() {
        return dataSet.list.size();
    }

    @Override
    public News getItem(int position) {
        return dataSet.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dataSet.list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_item, parent, false);
        }
        News news = getItem(position);

        ((TextView) convertView.findViewById(R.id.news_item_title)).setText(news.getTitle());
        ((TextView) convertView.findViewById(R.id.news_item_date)).setText(Utils.getNewsNotificationDate(news.getCreatedDate()));
        TextView text = (TextView) convertView.findViewById(R.id.news_item_text);
        text.setText(news.getText() == null ? "" : Html.fromHtml(news.getText()).toString().trim());

        ImageView image = (ImageView) convertView.findViewById(R.id.news_item_image);
        String imageUrl = news.getBigImageUrl();
        if (imageUrl == null || imageUrl.isEmpty()) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, imageUrl, image);
        }

        convertView.findViewById(R.id.news_item_share).setTag(NEWS_ITEM, news);
        return convertView;
    }
}
