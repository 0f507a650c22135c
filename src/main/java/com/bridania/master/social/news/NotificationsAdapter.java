/*
 * Shows notification news items as list rows and decides what a tap on a row opens. getView reuses
 * each row through a holder kept in the view tag. It styles the title by read state and shows the
 * on-site icon block only when the item's feed id matches the on-site feed type id, which is read
 * once at construction. A tap on any row marks notifications read, refreshes the list, then opens
 * a deep link, a detail screen or a web page. setData swaps the backing set and leaves redrawing
 * to the caller.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.NotificationWebActivity;

public class NotificationsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private NewsAdapter.NewsDataSet dataSet;
    /**
     * Read once in the constructor, so a later change to the on-site feed type preference is not
     * seen by this adapter.
     */
    private long feedTypeId;
    private Context context;
	
	public NotificationsAdapter(Context context, NewsAdapter.NewsDataSet dataSet) {
		this.inflater = LayoutInflater.from(context);
		this.dataSet = dataSet;
        this.feedTypeId = PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId();

        this.context = context;
	}
	
	@Override
	public int getCount() {
		// getCount, getItem and getItemId all index into the same list, so a position must be
		// below its size.
		return dataSet.list.size();
	}

	@Override
	public News getItem(int position) {
		return dataSet.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the news id, not the position.
		return dataSet.list.get(position).getId();
	}
	
	/**
	 * Caches the four child views, so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private final class ViewHolder
    {  
        public final FestImageView icon;
		public final TextView iconTitle;
		public final TextView title;
		public final TextView time;
		
		public ViewHolder(View view)
		{
			this.icon = (FestImageView) view.findViewById(R.id.notifications_icon);
			this.iconTitle = (TextView) view.findViewById(R.id.notifications_icon_title);
			this.title = (TextView) view.findViewById(R.id.notifications_title);
			this.time = (TextView) view.findViewById(R.id.notifications_time);
		}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder = null;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.notification_item, null); 
			viewHolder = new ViewHolder(convertView);
			// The holder stored here is read back for recycled rows below; the cast there relies
			// on every convertView having been inflated by this method.
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Looked up on every bind because the holder does not cache it.
		LinearLayout mNotificationTitleLayout = (LinearLayout) convertView.findViewById(R.id.notification_onsite_title);
		final News news = dataSet.list.get(position);
        String date = Utils.getNewsNotificationDate(news.getCreatedDate());

        viewHolder.time.setText(date);

        // Both branches set colour and typeface because rows are recycled; a read row reusing an
        // unread row's view would otherwise stay bold.
        if (!news.isRead()) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.notification_unread_text));
            viewHolder.title.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.notification_read_text));
            viewHolder.title.setTypeface(null, Typeface.NORMAL);
        }

        // Only on-site items get the icon, the label and an HTML-stripped title; other items show
        // the raw title. Each branch sets every visibility so a recycled row never keeps the
        // previous item's layout.
        if (news.getFeedId() == feedTypeId) {
            viewHolder.icon.setImageResource(R.drawable.notifications_onsite_ic);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.iconTitle.setVisibility(View.VISIBLE);
            viewHolder.iconTitle.setText(R.string.on_site_alert_title);

            viewHolder.title.setText(Utils.stripHtml(news.getTitle()));
            viewHolder.title.setVisibility(View.VISIBLE);

            mNotificationTitleLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.iconTitle.setVisibility(View.GONE);
            viewHolder.title.setText(news.getTitle());
            viewHolder.title.setVisibility(View.VISIBLE);

            mNotificationTitleLayout.setVisibility(View.GONE);
        }

		final long newsId = news.getId();

        // A new listener is set on every bind, capturing this position's news, so a recycled row
        // opens the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mark all notifications as read in DB and update list
                ModelQueries.setAllNotificationsToRead(Utils.getNotificationFeedIdsString());
                // The update covers every notification in the notification feeds, not only the
                // tapped one, and the list is then asked to redraw.
                notifyDataSetChanged();


                // A non-empty deep link wins; otherwise a null URL opens the detail screen by id,
                // and any other URL, even an empty one, opens the web screen. Example: deep link
                // "" and URL null gives the detail screen.
                if (news.getDeepLinkUrl() != null && !news.getDeepLinkUrl().isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(v.getContext(), DeepLinkActivity.class);
                    intent.setData(Uri.parse(news.getDeepLinkUrl()));
                    intent.putExtra("message", news.getTitle());
                    v.getContext().startActivity(intent);
                } else if (news.getUrl() == null) {
                    Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);
                    intent.putExtra("news_id", newsId);
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), NotificationWebActivity.class);
                    intent.putExtra("webview_url", news.getUrl());
                    intent.putExtra("FEED_ID", news.getFeedId());
                    v.getContext().startActivity(intent);
                }
            }
        });
		
		return convertView;
	}

	/**
     * Replace the news data set backing this adapter.
     *
     * @param dataSet The new dataSet to be set.
     */
    public void setData(NewsAdapter.NewsDataSet dataSet) {
        // Does not call notifyDataSetChanged; the caller must do that after swapping.
        this.dataSet = dataSet;
    }
}
