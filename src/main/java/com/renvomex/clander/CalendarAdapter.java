package com.renvomex.clander;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvomex.app.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid (7 columns, weeks start on Sunday) for today's month moved by jumpMonth months and
 * jumpYear years. Cells before getStartPositon() and after getEndPosition() hold the neighbouring
 * months' days. Days of the shown month are coloured by their entry "yyyy-MM-dd-S" in commodity:
 * S=0 released and free, 1 booked or rest day, 2 not released.
 */
public class CalendarAdapter extends BaseAdapter {
	/**
	 * A 31-day month that starts on Saturday has its first day at index 6 and its last at 36,
	 * which needs the sixth row.
	 */
	private static final int CELLS = 42;	// 6 weeks

	private Context context;
	private Resources res;
	private List<String> commodity;
	private int showYear, showMonth;
	private boolean showToday;
	private int today;
	private int startPosition, endPosition;
	private int[] dayNumber = new int[CELLS];
	/**
	 * Neighbouring-month cells are never written and keep 0.
	 */
	private char[] dayState = new char[CELLS];	// state digit, or 0 when the day has no entry

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c, List<String> commodity) {
		this.context = context;
		this.res = res;
		this.commodity = commodity;
		// Months counted from year 0, so any positive or negative jump rolls the year over.
		int months = (year_c + jumpYear) * 12 + (month_c - 1) + jumpMonth;
		// Example: month_c 1 with jumpMonth -1 gives months = year*12 - 1, so showYear is year-1
		// and showMonth is 12.
		showYear = months / 12;
		showMonth = months % 12 + 1;
		// Today is bolded only when the shown month is the current one.
		showToday = (showYear == year_c && showMonth == month_c);
		today = day_c;
		fillGrid();
	}

	private void fillGrid() {
		Calendar cal = Calendar.getInstance();
		// clear() resets every field, so only year, month and day 1 decide the date.
		cal.clear();
		cal.set(showYear, showMonth - 1, 1);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK counts Sunday as 1, so startPosition runs from 0 to 6 and equals the number
		// of leading cells.
		startPosition = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		endPosition = startPosition + daysInMonth - 1;
		// Steps back one month, rolling the year in January, to get the length of the month that
		// fills the leading cells.
		cal.add(Calendar.MONTH, -1);
		int daysInLastMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < CELLS; i++) {
			if (i < startPosition) {
				// Example: startPosition 3 and a 30-day previous month give cells 0 to 2 the days
				// 28, 29 and 30.
				dayNumber[i] = daysInLastMonth - startPosition + 1 + i;
			} else if (i <= endPosition) {
				dayNumber[i] = i - startPosition + 1;
				// Locale.US keeps ASCII digits, so the key matches the "yyyy-MM-dd" prefix of the
				// entries.
				dayState[i] = findState(String.format(Locale.US, "%d-%02d-%02d", showYear, showMonth, dayNumber[i]));
			} else {
				// Trailing cells count the next month from 1.
				dayNumber[i] = i - endPosition;
			}
		}
	}

	/**
	 * Like the activities' click handlers, a released entry (state not 2) wins over a "2" entry of
	 * the same day.
	 */
	private char findState(String date) {
		char state = 0;
		if (commodity == null) {
			return state;
		}
		for (String entry : commodity) {
			// The state digit sits at index 11 after the 10-character date and a separator, so
			// shorter entries are skipped.
			if (entry != null && entry.length() > 11 && entry.startsWith(date)) {
				state = entry.charAt(11);
				// A "2" entry keeps the search going; the first other state ends it, and "2" is
				// returned only when nothing else matched.
				if (state != '2') {
					break;
				}
			}
		}
		return state;
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return String.valueOf(dayNumber[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		}
		TextView tvtext = (TextView) convertView.findViewById(R.id.tvtext);
		tvtext.setText(String.valueOf(dayNumber[position]));
		boolean inMonth = position >= startPosition && position <= endPosition;
		tvtext.setTextColor(res.getColor(inMonth ? R.color.calendar_day_text : R.color.calendar_other_month_text));
		tvtext.setTypeface(inMonth && showToday && dayNumber[position] == today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		int bg;
		// Cells outside the shown month always get the no-goods colour, whatever their state.
		switch (inMonth ? dayState[position] : 0) {
		case '0':
			bg = R.color.calendar_free;
			break;
		case '1':
			bg = R.color.calendar_booked;
			break;
		case '2':
			bg = R.color.calendar_unreleased;
			break;
		default:
			bg = R.color.calendar_no_goods;
			break;
		}
		tvtext.setBackgroundColor(res.getColor(bg));
		return convertView;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** Grid index of day 1 of the shown month. */
	public int getStartPositon() {
		return startPosition;
	}

	/** Grid index of the last day of the shown month. */
	public int getEndPosition() {
		return endPosition;
	}
}
