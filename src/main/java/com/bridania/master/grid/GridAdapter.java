/*
 * Lays out one day's events as a time-by-stage grid in a RelativeLayout, placing each event view
 * by margins: x from its start time, width from its duration, y from the row of its stage. The
 * constructor loads the static stage list, collects the active stages in stage order and floors
 * the earliest event start to a whole hour. That hour is the origin for every x offset, hour label
 * and current-time line. setEvents must run before setDividers, since it records the content width
 * the dividers span. Clicks on event views and stage labels go to the OnItemClickListener.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GridAdapter extends EventsAdapter implements View.OnClickListener {

	private static final String TAG = "GridAdapter";
	/**
	 * Receives event ids from event views and stage ids from stage labels; it is called without a
	 * null check.
	 */
	private final OnItemClickListener itemClickListener;
	/**
	 * Every stage in the order ModelQueries returns, shared by all instances and replaced by each
	 * updateStages call; both the valid stage ids and the row order come from it.
	 */
	public static ArrayList<Long> stageList;
	/**
	 * Ids of stages with at least one event in the data, sorted by position in stageList; an id's
	 * index here is the grid row of its events.
	 */
	public ArrayList<Long> activeStageIdList;
	/**
	 * Stage models loaded by setStages for the active ids, searched for label names outside
	 * MODE_MY_SCHEDULE.
	 */
	public ArrayList<Stage> activeStageList;
	private ArrayList<TextView> stageLabels;
	private final List<ScheduleDay> days;
    /**
     * Holds one of the GridViewActivity MODE_ constants; setStages uses it to choose how stages
     * are loaded.
     */
    private int mode;
    /**
     * Right edge in pixels of the furthest event placed by setEvents, starting at 0; setDividers
     * uses it as the minimum divider width.
     */
    private int contentWidth;
    private String likeLabel;
    private String likesLabel;
    private final int invalidIndex = -1;
    private final long festivalStart;
    private final long festivalEnd;
    /**
     * Pixels per minute of schedule time, used for every horizontal offset, width and scroll
     * position.
     */
    private final int minuteScale;
    private final float cellMarginBottom;
    private final float cellHeight;
    private final int stageTextSize;
    /**
     * Earliest event start floored to a whole hour, in the same seconds as event times; it is x =
     * 0 in the grid.
     */
    private long gridStartTime;
    private final Context context;
    /**
     * Earliest event start in seconds; stays 0 when the data holds no events.
     */
    private long firstEventStart;
    
    public GridAdapter(final Context context, final EventsDataSet data, final long festivalStart, final long festivalEnd, final int mode, final OnItemClickListener clickListener) {
        super(data);
        this.mode = 0;
        
        this.context = context;
        
        // These dimensions are read once, and getY, setDividers and setStages all use the same
        // height and margin, so labels, rows and dividers line up.
        cellHeight = this.context.getResources().getDimension(R.dimen.grid_view_cell_height);
        cellMarginBottom = this.context.getResources().getDimension(R.dimen.grid_view_cell_margin_btm);
        minuteScale = this.context.getResources().getInteger(R.integer.grid_view_minute_scale);
        stageTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.grid_view_text_size);
        this.mode = mode;
        this.days = new ArrayList<ScheduleDay>();
        days.addAll(ScheduleDay.getDays());
        this.festivalStart = festivalStart;
        this.festivalEnd = festivalEnd;

        stageLabels = new ArrayList<>();
        activeStageIdList = new ArrayList<>();
        activeStageList = new ArrayList<>();
        
        // Both run on every construction, so each new adapter reloads the shared stage list before
        // picking its rows.
        this.updateStages();
        this.setActiveStages();
        
        // grab the first event
        for (int i=0; i<getCount(); i++) {
        	// The first item seeds the minimum, so no sentinel is needed; later items replace it
        	// only when they start earlier.
        	if (i == 0) {
        		firstEventStart = getItem(i).getStart();
        	} else if (getItem(i).getStart() < firstEventStart) {
        		firstEventStart = getItem(i).getStart();
        	}
        }
        
        // fit the grid to the first available hour of events
        // we will only use whole hours in the grid (First column)
        if (firstEventStart % TimeUnit.HOURS.toSeconds(1) != 0) {
        	// Subtracting the remainder floors to the hour, e.g. a first start of 9000 s leaves
        	// 1800 s over and gives a grid start of 7200 s.
        	gridStartTime = firstEventStart - (firstEventStart % TimeUnit.HOURS.toSeconds(1));
        } else {
        	gridStartTime = firstEventStart;
        }
        
        this.itemClickListener = clickListener;
    }

	/**
	 * Colours the background from each schedule day whose inclusive start-end range contains
	 * festivalStart; if several match the last one wins, and if none match the background is left
	 * as it was.
	 */
	public void setDayBackgroundColor(final ViewGroup main) {

        for (final ScheduleDay day : days) {
            if (day.getStart() <= festivalStart && festivalStart <= day.getEnd()) {
                new StringBuilder("Color for ").append(day.getName()).append(" is ").append(day.getColor());
                // A null, empty or single-space colour falls back to the default grid colour
                // resource.
                if (day.getColor() != null && !"".equalsIgnoreCase(day.getColor()) && !" ".equalsIgnoreCase(day.getColor())) {
                	// the day color is 6 hex digits, prefixed here with a 2-digit alpha
                    main.setBackgroundColor(Color.parseColor("#33" + day.getColor()));
                } else {
                    main.setBackgroundColor(context.getResources().getColor(R.color.main_fest_grid_color));
                }
            }
        }
    }
	
	/**
	 * Reloads the shared stage list from the app database; every instance sees the new list.
	 */
	public void updateStages() {
		stageList = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
	}
	
	/**
	 * Only adds ids and never removes them, so stages that lose their events stay in the list
	 * until a new adapter is built.
	 */
	public void setActiveStages() {
		for (int i=0; i<getCount(); i++) {
			Long stageId = getItem(i).getStageId();
			
			// Stages that are unknown to stageList are skipped, and each stage id is added once.
			// updateStages must run first because stageList is static and null until then.
			if (stageList.contains(stageId) && !activeStageIdList.contains(stageId)) {
				activeStageIdList.add(stageId);
			}
		}
		// Rows follow the stage order of stageList, as the stage labels do.
		Collections.sort(activeStageIdList, new Comparator<Long>() {
			@Override
			public int compare(final Long lhs, final Long rhs) {
				// Both ids were checked to be in stageList, so indexOf is not -1 here and the
				// difference orders them by list position.
				return stageList.indexOf(lhs) - stageList.indexOf(rhs);
			}
		});
	}
	
	/**
	 * Counts every known stage, not only the ones with events in this grid.
	 */
	public int getStageCount() {
		return stageList.size();
	}
	
	public int getActiveStageCount() {
		return activeStageIdList.size();
	}
	
	/**
	 * Hour of the day of the first event, from the seconds left after whole days, e.g. 9000 s
	 * gives 9000 % 86400 = 9000 and 9000 / 3600 = 2.
	 */
	public long getFirstEventTime() {
		return (firstEventStart % TimeUnit.DAYS.toSeconds(1)) / TimeUnit.HOURS.toSeconds(1) ;
	}
	
	/**
	 * Adds an 8 px wide vertical line at the current time's x offset, as tall as lineLayout, only
	 * when the current festival time lies strictly between festivalStart and festivalEnd.
	 */
	public void setCurrentLine(final RelativeLayout layout, final LinearLayout lineLayout) {
        //Draw line for current time, if the festival is running
        long time = TimeUtils.getCurrentUserTimeAsFestivalTime();
        if (time < festivalEnd && time > festivalStart) {
    	    // Seconds are cut to whole minutes before scaling, e.g. 2 h 5 min after the grid start
    	    // with minuteScale 4 gives 125 * 4 = 500 px.
    	    long negativeOffset = (time-gridStartTime)/60 * minuteScale;  //Number of px the current time is away from the grid start
            final int lineOffset = (int) (negativeOffset);

            ViewTreeObserver vto = lineLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	            public void onGlobalLayout() {
	            	ViewTreeObserver obs = lineLayout.getViewTreeObserver();
	            	int height = lineLayout.getHeight();
	            	// A height of 0 means lineLayout is not measured yet, so the listener stays
	            	// registered and retries on the next layout pass; removing it once it succeeds
	            	// adds the line only once.
	            	if (height != 0) {
		                obs.removeOnGlobalLayoutListener(this);
		                
		        	    //Create the line and add it to the relative layout
		                View view = LayoutInflater.from(context).inflate(R.layout.grid_view_line, null);
		                view.setFocusable(true);
		                RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(8, height);
		                lineLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		                lineLp.leftMargin = lineOffset;
		                layout.addView(view, lineLp);
	             	}
		        }
	         });
        }
    }

	/**
	 * Scrolls so the current time sits 35 minutes right of the left edge, e.g. minuteScale 4 and
	 * 120 minutes after grid start give 480 - 140 = 340 px.
	 */
	public void scrollToCurrent(final HorizExtScrollView scrollView) {
        //Scroll current time to visible area
        long time = TimeUtils.getCurrentUserTimeAsFestivalTime();
        if (time > festivalStart && time < festivalEnd) {
	        long negativeOffset = (time-gridStartTime)/60 * minuteScale;  //Number of px the current time is away from the grid start
	        final int scrollX = (int) (negativeOffset);

	        //Layout is not yet finished when this code is called, so scroll once it has run
	        scrollView.post(new Runnable() {
	            @Override
	            public void run() {
	                scrollView.scrollTo(scrollX-(35*minuteScale), 0);
	            }
	        });
        }
    }
	
	/**
	 * Horizontal offset of an event in pixels, e.g. a start 5400 s after gridStartTime with
	 * minuteScale 4 gives 90 * 4 = 360.
	 */
	public long getX(Event event) {
        long xVal = ((event.getStart() - gridStartTime)/60) * minuteScale;
		return xVal;
	}
	
	/**
	 * Vertical offset of the event's stage row: row * (cellHeight + cellMarginBottom) plus one
	 * margin at the top, e.g. row 2 with height 100 and margin 10 gives 200 + 20 + 10 = 230.
	 */
	public long getY(Event event) {
		int row;
		// check the event stage against the active stages
		// and set the row number
		for (row=0; row<activeStageIdList.size(); row++) {
			
			// Compares unboxed values, so equal ids match even when the Long objects differ.
			if (event.getStageId() == activeStageIdList.get(row).longValue()) {
				break;
			}
		}
		
		// an unknown stage ends up one row past the last active stage
		// we need to give a little bit form the top for the color blocks
        long yVal = (long) ((row * cellHeight) + (row * cellMarginBottom) + cellMarginBottom);
		return yVal;
	}
	
	/**
	 * Width in pixels from the duration cut to whole minutes, e.g. a 45-minute set at minuteScale
	 * 4 is 180 px wide.
	 */
	public long getLength(Event event) {
		long length = ((event.getEnd() - event.getStart())/60) * minuteScale;
		return length;
	}
	
	/**
	 * Builds a fresh view for each event and adds it at its grid position; events whose end is 0
	 * are left out of the grid and of contentWidth.
	 */
	public void setEvents(final RelativeLayout layout) {
    	
        contentWidth = 0;
        for (int i = 0; i < getCount(); i++) {
			View view = getView(i, null, layout);
		    
        	Event event = getItem(i);

        	if (event.getEnd() != 0) {

                view.setBackgroundResource(R.drawable.grid_activity_event_background);
            	
        	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)getLength(event), (int) cellHeight);
        	    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	    
        		lp.leftMargin = (int) getX(event);
        		lp.topMargin = (int) getY(event);
        		
        		// Keeps the largest right edge so far, e.g. an event at 360 px that is 180 px wide
        		// raises contentWidth to 540.
        		if (lp.leftMargin +  lp.width > contentWidth) {
        			contentWidth = lp.leftMargin +  lp.width;
        		}
        		
        		layout.addView(view, lp);
        	}
		}

    }
    
    /**
     * Adds a 2 px divider under each active stage row at (i + 1) * (cellHeight +
     * cellMarginBottom), the bottom edge of row i, as wide as the display or the content,
     * whichever is larger.
     */
    public void setDividers(final RelativeLayout layout) {
    	
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	
        for (int i = 0; i < getActiveStageCount(); i++) {
        	View view = new View(context);
        	view.setBackgroundColor(context.getResources().getColor(R.color.divider_bg));

    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(display.getWidth() > contentWidth ? display.getWidth() : contentWidth, 2);
    	    lp.topMargin = (int) ((cellHeight*(i+1))+(cellMarginBottom*(i+1)));
    	    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    		layout.addView(view, lp);
		}
    }
    
    public void setStages(final RelativeLayout layout) {
    	
    	// Stages are loaded once and then sorted by order, so calling this again would add
    	// duplicates to activeStageList. A stage that fails to load is skipped and gets no label;
    	// each label is matched to its event row by stage id.
    	if (mode == GridViewActivity.MODE_WHEN_WHERE || mode == GridViewActivity.MODE_DEFAULT || mode == GridViewActivity.MODE_NOW_NEXT) {
    		for (int i=0; i< getActiveStageCount(); i++) {
		        try {
		            Stage stage = (Stage)ModelCore.getCore().requestModel(Model.ModelType.STAGE, activeStageIdList.get(i));
		            activeStageList.add(stage);
		        } catch (Exception e) {
			        e.printStackTrace();
		        }
			}
    		
    		// This orders activeStageList by each stage's order value; the labels below are still
    		// placed by their index in activeStageIdList.
    		Collections.sort(activeStageList, new Comparator<Stage>() {
				@Override
				public int compare(final Stage lhs, final Stage rhs) {
					
					if (lhs.getOrder() > rhs.getOrder()) { 
						return 1; 
					} 
					
					if (lhs.getOrder() == rhs.getOrder()) {
						return 0;
					} 
					
					return -1;
				}
			});
    	}

        // Each label uses the same top offset as getY gives row i, so a label sits level with its
        // stage's events.
        for (int i=0; i<getActiveStageCount(); i++) {
    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) cellHeight);
    	    lp.topMargin = (int) ((cellHeight*i)+ (cellMarginBottom * (i+1)));
    	    lp.leftMargin = 8;
    	    lp.rightMargin = 12;
    	    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        	final TextView view = new TextView(context);
        	Stage stage = null;

        	// In MODE_MY_SCHEDULE activeStageList is not filled above, so each stage is loaded
        	// here one at a time.
        	if (mode == GridViewActivity.MODE_MY_SCHEDULE) {
		        try {
		        	stage =(Stage)ModelCore.getCore().requestModel(Model.ModelType.STAGE, activeStageIdList.get(i));
		        } catch (Exception e) {
			        e.printStackTrace();
		        }
        	} else if (activeStageList.size() > 0) {
        		// Scans the loaded stages for the matching id; a null entry or no match leaves
        		// stage null and no label is added.
        		for (Stage s : activeStageList) {
        			if (s != null && s.getId() == activeStageIdList.get(i).longValue()) {
        				stage = s;
        			}
        		}
        	}
        	
		    if (stage != null) {
				final long stageId = stage.getId();
				
				view.setText(stage.getName());

                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageTextSize);
                view.setTextColor(context.getResources().getColor(R.color.grid_stage_text_selector));

				view.setGravity(Gravity.CENTER);
                view.setTypeface(null, Typeface.BOLD);
                view.setVisibility(View.VISIBLE);

                // A name without spaces is kept to one line; names with spaces may wrap to three.
                if (!view.getText().toString().contains(" ")) {
                    view.setMaxLines(1);
                } else {
                    view.setMaxLines(3);
                }

				view.setClickable(true);
				view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // stageId is a final local copy, so each listener reports the id of its
                        // own label.
                        itemClickListener.onStageClick(stageId);
                    }
                });
				
                layout.addView(view, lp);
				stageLabels.add(view);
			}

		}
    }

    /**
     * Labels the hour columns: view i shows gridStartTime plus i hours in 12-hour or 24-hour form
     * per the global preference, each prefixed with a space.
     */
    public void setTimes(final List<TextView> timeViews) {

        for (int i=0; i<timeViews.size(); i++) {
            final TextView view = timeViews.get(i);

            if (i == 0) {
	            if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
                    view.setText(" " + Utils.getHhXM(gridStartTime));
                } else {
                    view.setText(" " + Utils.getHH(gridStartTime));
                }
            } else {
            	
                if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
                    view.setText(" " + Utils.getHhXM(gridStartTime + (i * 3600)));
                } else {
                    view.setText(" " + Utils.getHH(gridStartTime + (i * 3600)));
                }
            }
        }


    }
    
    /**
     * Inflates a grid item when no view is given and binds the event's artist image, name, likes
     * and start time; the tag holds the event id, so a new holder is built on every call.
     */
    @Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_view_item, parent, false);
		}      
		
		final GridHolder holder = new GridHolder(convertView);
		
		final Event event = mData.eventList.get(pos);
		// The artist is looked up by the event's artist id and used at once, so the data set must
		// hold an artist for every event.
		final Artist artist = mData.artistMap.get(event.getArtistId());
		
		ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);
		
		holder.name.setText(artist.getName());
		
        // Scheduled events use the theme's scheduled text colour, all others black.
        if(event.isScheduled()){
            holder.name.setTextColor(ThemeManager.getScheduledTextColor(context));
        }else{
            holder.name.setTextColor(context.getResources().getColor(R.color.black));
        }
		
		long likes = artist.getLikes();
		
		this.likeLabel = context.getString(R.string.like_label);
		this.likesLabel = context.getString(R.string.likes_label);
		
		// Likes show only when the active app enables them and the view is not INVISIBLE;
		// otherwise the view is hidden with GONE.
		if(PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && holder.likes.getVisibility() != View.INVISIBLE) {
            // A count of exactly 1 takes the singular label, any other count, 0 included, the
            // plural.
            holder.likes.setText(likes + " " + (likes == 1 ? this.likeLabel : this.likesLabel));
        } else {
            holder.likes.setVisibility(View.GONE);
        }

        if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            holder.startTime.setText(Utils.getHhMmXM(event.getStart()));
        } else {
            holder.startTime.setText(Utils.getHhMm(event.getStart()));
        }
		
		convertView.setTag(event.getId());
		convertView.setClickable(true);
        convertView.setFocusable(false);

        // A new listener is set on each bind, so a reused view reports the event it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                itemClickListener.onEventClick(event.getId());
            }
        });
		
		return convertView;
	}
	
	@Override
	public void onClick(final View v) {
		
	}
	
	/**
	 * Looks up the four child views of one grid item by id.
	 */
	protected static class GridHolder {
        
        public final ImageView image;
		public final TextView name;
		public final TextView likes;
		public final TextView startTime;
		
		public GridHolder(final View view) {
			image = (ImageView) view.findViewById(R.id.grid_view_item_image);
			name = (TextView) view.findViewById(R.id.grid_view_item_name);
			likes = (TextView) view.findViewById(R.id.grid_view_item_likes);
			startTime = (TextView) view.findViewById(R.id.grid_view_item_start_time);
		}
		
	}

    /**
     * Implemented by the grid's host to handle taps, receiving event ids and stage ids
     * respectively.
     */
    public interface OnItemClickListener {

        public void onEventClick(long id);

        public void onStageClick(long id);
    }

}
