/*
 * Feeds the day picker spinner: each row is a ScheduleDay from the list given at construction,
 * optionally preceded by an "all days" row at position 0, so positions shift by one whenever that
 * row is enabled. Labels come from format patterns in string resources and the configuration
 * locale, with dates built from ScheduleDay start values in seconds. The closed spinner shows a
 * fixed title above the selected day's label, while dropdown rows show a day label plus a date or
 * date-range subtitle. onDaySelected records the chosen position, which getSelectedDay and the
 * dropdown highlight both use.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarSpinnerAdapter;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DaysAdapter extends ActionBarSpinnerAdapter {
	/**
	 * Read once when the class loads, so the static formatters keep this locale even if the
	 * configuration later changes.
	 */
	private final static Locale locale = ContextHelper.getApplicationContext().getResources().getConfiguration().locale;

	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_date), locale);
	private final static SimpleDateFormat shortDateFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_date_short), locale);
	private final static SimpleDateFormat dayFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_day), locale);
	private final static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_day_of_the_month), locale);
	private final static SimpleDateFormat dayDateFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_day_date), locale);

	/**
	 * Calendar math below uses this fixed zone, so day boundaries and "today" checks on start
	 * dates follow it rather than the device zone.
	 */
	private final static TimeZone timeZone = TimeZone.getTimeZone("America/Chicago");

	static {
		// Applies the fixed zone to the full date, day and day-of-month formatters.
		dateFormat.setTimeZone(timeZone);
		dayFormat.setTimeZone(timeZone);
		dayOfMonthFormat.setTimeZone(timeZone);
	}

	private List<ScheduleDay> days;

	/**
	 * Adapter position of the chosen row, counting the all-days row when it is enabled; starts at
	 * 0.
	 */
	private int selectedDayPosition = 0;

	private String todayLabel;

	/**
	 * Set through setHasAllDays; when true, position 0 is the all-days row and getItem returns
	 * null for it.
	 */
	private boolean allDaysEnabled;

	private String allDaysLabel;

	private Context context;

	public DaysAdapter(Context context, List<ScheduleDay> days) {
		this.days = days;
		todayLabel = context.getString(R.string.today).toUpperCase(Locale.getDefault());
		allDaysLabel = context.getString(R.string.all_days);
		this.context = context;

		setTwoLineEnabled(true);
	}

	@Override
	public int getCount() {
		if(days == null) {
			return 0;
		}

		int daysCount = days.size();

		// Example: 3 days with the all-days row enabled gives 4 rows.
		int count = allDaysEnabled ? daysCount + 1 : daysCount;

		return count;
	}

	@Override
	public ScheduleDay getItem(int position) {
		ScheduleDay sd;

		// With all days on, position 0 maps to null and position n to day n-1. Otherwise a
		// position past the end is clamped to the last day, e.g. position 5 with 3 days returns
		// day 2.
		if (allDaysEnabled) {
			if (position == 0) {
				sd = null;
			} else {
				sd = days.get(position - 1);
			}
		} else {
			if(position >= days.size()) {
				sd = days.get(days.size() - 1);
			} else {
				sd = days.get(position);
			}
		}

		return sd;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);

		boolean selected = selectedDayPosition == position;
		// The selected row gets the accent background with white text (-1 is opaque white as an
		// ARGB int); other rows get black text on the selector.
		view.setBackgroundResource(selected ? R.color.main_fest_color : R.drawable.action_bar_spinner_item_selector);

		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setTextColor(selected ? -1 : Color.BLACK);
		TextView text2 = (TextView)view.findViewById(R.id.text2);
		text2.setTextColor(selected ? -1 : Color.BLACK);

		return view;
	}

	@Override
	public CharSequence getDropDownText1(int position) {
		return getDayLabel(position, false);

	}

	@Override
	public CharSequence getDropDownText2(int position) {
		CharSequence subText = null;

		// For the all-days row the subtitle spans from the first day's start to the last day's
		// start, read in the fixed zone; an empty or null list gives an empty string.
		if (allDaysEnabled && position == 0) {
			String days_of_month = "";
			if(days != null && days.size() > 0) {

				ScheduleDay scheduleOne = days.get(0);
				Date current = new Date(scheduleOne.getStart() * 1000L);

				ScheduleDay scheduleTwo = days.get(days.size() - 1);
				Date end = new Date(scheduleTwo.getStart() * 1000L);

				String currentMonth;
				String endMonth;

				TimeZone chicagoTimeZone = TimeZone.getTimeZone("America/Chicago");
				Calendar currentCalendar = Calendar.getInstance(chicagoTimeZone);
				currentCalendar.setTime(current);

				Calendar endCalendar = Calendar.getInstance(chicagoTimeZone);
				endCalendar.setTime(end);

				// Both ends in one month: the first date uses the long pattern and the end only
				// its day of month; across months both ends use the short pattern.
				if(currentCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH)) {
					//use the longer version of the month name
					currentMonth = dateFormat.format(current).toUpperCase(Locale.getDefault());
					endMonth = dayOfMonthFormat.format(end);
				} else {
					//use the shorter version of the month name
					currentMonth = shortDateFormat.format(current).toUpperCase(Locale.getDefault());
					endMonth = shortDateFormat.format(end).toUpperCase(Locale.getDefault());
				}

				days_of_month = currentMonth + "-" + endMonth;
			}

			subText = days_of_month;
		} else {
			ScheduleDay sd = getItem(position);
			// A day with its own title gets no subtitle (null), since getDayLabel already shows
			// that title; an untitled day gets its full start date upper-cased.
			if(sd.getTitle() == null || sd.getTitle().isEmpty()) {

				Date date = new Date(sd.getStart() * 1000L);

				final String formattedDate = dateFormat.format(date).toUpperCase(Locale.getDefault());
				subText = formattedDate;
			}
		}

		return subText;
	}

	@Override
	public CharSequence getText(int position) {
		// The closed spinner's first line is the same title for every position.
		return context.getString(R.string.menu_dates_spinner_title);
	}

	@Override
	public CharSequence getText2(int position) {
		// The second line is the selected day's label, formatted with the weekday-and-date pattern
		// when the show-selected-day-events preference is on.
		return getDayLabel(position, PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents());
	}

	/**
	 * Checks in order: the all-days row gives allDaysLabel; a non-empty title is returned as is;
	 * an untitled day whose start falls on the current date gives the today label; otherwise the
	 * start date is formatted with dayDateFormat or dayFormat, chosen by the flag, and
	 * upper-cased.
	 */
	private CharSequence getDayLabel(int position, boolean onlyShowSelectedDayEvents) {
		CharSequence subText = null;

		if (allDaysEnabled && position == 0) {
			subText = allDaysLabel;
		} else {
			ScheduleDay sd = getItem(position);
			Date date = new Date(sd.getStart() * 1000L);

			if(sd.getTitle() == null || sd.getTitle().isEmpty()) {
				String formattedDate;
				new StringBuilder("ScheduleDay = ").append(sd.getName());
				Calendar startDate = Calendar.getInstance(timeZone, Locale.getDefault());
				startDate.setTime(date);

				Calendar todayDate = TimeUtils.getCurrentCalendar();

				// Compared field by field rather than by millis, so any start time on the same
				// calendar date counts as today.
				boolean isToday = startDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR)
						&& startDate.get(Calendar.MONTH) == todayDate.get(Calendar.MONTH)
						&& startDate.get(Calendar.DAY_OF_MONTH) == todayDate.get(Calendar.DAY_OF_MONTH);

				if (isToday) {
					subText = todayLabel;
				} else if(onlyShowSelectedDayEvents) {
					formattedDate = dayDateFormat.format(date).toUpperCase(Locale.getDefault());
					subText = formattedDate;
				} else {
					formattedDate = dayFormat.format(date).toUpperCase(Locale.getDefault());
					subText = formattedDate;
				}
			} else {
				subText = sd.getTitle();
			}
		}

		return subText;
	}


	/**
	 * Takes an adapter position, so with all days on, 0 selects the all-days row and
	 * getSelectedDay then returns null.
	 */
	public void onDaySelected(int location) {
		selectedDayPosition = location;
	}

	public ScheduleDay getSelectedDay() {
		return getItem(selectedDayPosition);
	}

	/**
	 * A one-day list never gets an all-days row; with a null list or several days the requested
	 * value is kept. It checks the list as it is at call time.
	 */
	public void setHasAllDays(boolean enabled) {
		if (days != null && days.size() == 1) {
			allDaysEnabled = false;
		} else {
			allDaysEnabled = enabled;
		}
	}

	public boolean hasAllDays() {
		return allDaysEnabled;
	}

	/**
	 * Get the position of the first schedule day that falls on or after the day of the year
	 * of the given calendar.  If there is none, default to the first day.
	 */
	public int getPositionOnDate(Date date, Calendar calendar){
		// The returned index is into days, not an adapter position, so it does not count the
		// all-days row. Only DAY_OF_YEAR is compared: with the calendar on day 150 and days
		// starting on 148, 151 and 153, index 1 is returned.
		int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

		for(int i = 0; i < days.size(); i++) {
			ScheduleDay schedule = days.get(i);
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(schedule.getStart() * 1000L);

			if(currentDay <= cal.get(Calendar.DAY_OF_YEAR)) {
				return i;
			}
		}

		//default to the first element of the schedule days here.
		return 0;
	}

}
