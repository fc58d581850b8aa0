/*
 * Shows a three-wheel picker (day, month, year) inside a dialog and reports the chosen date to a
 * listener when OK is pressed. The constructor inflates the layout, attaches one shared fling
 * listener to all three wheels and fills them through prepareData. Whenever the year or month
 * changes, prepareDayData rebuilds the day list, so the day count follows month length and leap
 * years. Months are zero-based throughout, and years run from 1901 to 2079. The inflated layout
 * becomes the dialog content only in myShow, after show has been called.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.wheel.TosGallery;
import com.iflytek.elpmobile.englishweekly.ui.base.wheel.WheelView;
import com.iflytek.elpmobile.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 自定义时间
 * 
 */
public class DatePickerDialog extends AlertDialog{
	/**
	 * Receives the chosen date on OK. The month is zero-based, so 0 is the first month; the day is
	 * one-based.
	 */
	public static interface OnDateSetListener {
		
		public void onDateSet(int year, int month, int day);
	}
	
	/**
	 * One wheel entry. mIndex is the value the entry stands for (a day, a zero-based month or a
	 * full year), and mColor is its text color. Being an inner class, it reads the dialog's colorS
	 * and colorN.
	 */
	protected class TextInfo {
		
		public TextInfo(int index, String text,boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			// The field initializer has already set mColor to colorN before this body runs, so
			// only a selected entry needs changing to colorS.
			if(mIsSelected) {
				mColor = Color.parseColor(colorS);
			}
		}

		public int mIndex;
		public String mText;
		public boolean mIsSelected = false;
		public int mColor = Color.parseColor(colorN);
	}
	
	/**
	 * Renders TextInfo entries as centered text. The list is held by reference, so recoloring an
	 * entry and then calling notifyDataSetChanged repaints it.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 0;
		Context mContext = null;
		
		public WheelTextAdapter(Context context) {
			mContext = context;
			// Default row height; only setItemSize replaces it.
			mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.px60);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}
		
		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = DensityUtil.px2dip(mContext, height);
		}

		@Override
		public int getCount() {
			// Before setData is called, the wheel shows no rows instead of failing.
			return (null != mData) ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// A TextView is built only when there is no recycled view, and its size, centering and
			// 16dip text are set once. Text and color are set below for every position, because a
			// recycled view still holds the previous entry's values.
			if (null == convertView) {
				textView = new TextView(mContext);
				textView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				textView.setTextColor(Color.parseColor(colorS));
				convertView = textView;
			}
			
			if (null == textView) {
				textView = (TextView) convertView;
			}
			
			TextInfo info = mData.get(position);
			textView.setText(info.mText);
			textView.setTextColor(info.mColor);
			return convertView;
		}
		
	}
	
	/**
	 * Day counts for months 0 to 11 in a common year; prepareDayData computes February separately.
	 */
	private static final int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private OnDateSetListener mCallBack = null;
	private View view = null;
	
	ArrayList<TextInfo> mMonths = new ArrayList<DatePickerDialog.TextInfo>();
	ArrayList<TextInfo> mYears = new ArrayList<DatePickerDialog.TextInfo>();
	ArrayList<TextInfo> mDates = new ArrayList<DatePickerDialog.TextInfo>();
	WheelView	mDateWheel = null;
	WheelView	mMonthWheel = null;
	WheelView	mYearWheel = null;
	int	mCurDate = 0;
	int mCurMonth = 0;
	int mCurYear = 0;
	/**
	 * Last wheel positions that were acted on. They start at -1, which no position equals, so the
	 * first fling on each wheel always registers.
	 */
	private int preMonthPosition = -1;
	private int preYearPosition = -1;
	private int preDayPosition = -1;
	
	/**
	 * colorS marks the selected entry and colorN marks the others.
	 */
	String colorS = "#4e4e4e";
	String colorN = "#bebebe";
	
	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int month, int day) {
		this(context, R.style.MyDialog ,callBack, year, month, day);
	}
	
	public DatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int month, int day) {
		super(context, theme);
		mCallBack = callBack;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent. The overridden findViewById searches this view, so the lookups
		// below work before any content is attached.
		view = inflater.inflate(R.layout.wheel_date,null);
		mDateWheel = (com.iflytek.elpmobile.englishweekly.ui.base.wheel.WheelView) findViewById(R.id.wheel_date);
		mMonthWheel = (com.iflytek.elpmobile.englishweekly.ui.base.wheel.WheelView) findViewById(R.id.wheel_month);
		mYearWheel = (com.iflytek.elpmobile.englishweekly.ui.base.wheel.WheelView) findViewById(R.id.wheel_year);
		// mListener is a field initializer, so it already exists here even though it is declared
		// further down.
		mDateWheel.setOnEndFlingListener(mListener);
		mMonthWheel.setOnEndFlingListener(mListener);
		mYearWheel.setOnEndFlingListener(mListener);
		mDateWheel.setSoundEffectsEnabled(true);
		mMonthWheel.setSoundEffectsEnabled(true);
		mYearWheel.setSoundEffectsEnabled(true);
		mDateWheel.setAdapter(new WheelTextAdapter(getContext()));
		mMonthWheel.setAdapter(new WheelTextAdapter(getContext()));
		mYearWheel.setAdapter(new WheelTextAdapter(getContext()));
		// The adapters must be set first, because prepareData casts each wheel's adapter to
		// WheelTextAdapter to hand it data.
		prepareData(year, month, day);
		setButton();
	}
	
	private boolean isLeapYear(int year) { // 判断是否闰年
		// Gregorian rule: 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000
		// is a leap year.
		return (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));
	}
	
	private String formatDate() {
		// Adds 1 to the zero-based month and pads to two digits, so month 0 with day 5 prints as
		// 01 and 05.
		return String.format("Date: %d/%02d/%02d", mCurYear, mCurMonth + 1, mCurDate);
	}
	
	/**
	 * Rebuilds mDates with one entry per day of the given month and hands the list to the day
	 * wheel's adapter.
	 */
	private void prepareDayData(int year, int month, int curDate) {
		
		mDates.clear();
		
		 int temp = curDate;
		 int days = DAYS_PER_MONTH[month];
		if (1 == month) {
			days = isLeapYear(year) ? 29 : 28;
			temp = days;
		}
		
		// Clamps the kept day to the new month's length. For example, day 31 moved to month 3,
		// which has 30 days, becomes 30.
		if (curDate > days) {
			mCurDate = days;
		}
		for (int i = 1; i <= days; ++i) {
			mDates.add(new TextInfo(i, String.valueOf(i) + "日", i == temp) );
		}
		((WheelTextAdapter) mDateWheel.getAdapter()).setData(mDates);
	}

	private void setDate(int date) {
		if (date != mCurDate) {
			mCurDate = date;
		}
	}
	
	/**
	 * The day list is rebuilt only on a real change, because February's length depends on the
	 * year.
	 */
	private void setYear(int year) {
		if (year != mCurYear) {
			mCurYear = year;
			prepareDayData(year, mCurMonth, mCurDate);
		}
	}
	
	/**
	 * A month change always rebuilds the day list, because month lengths differ.
	 */
	private void setMonth(int month) {
		if (month != mCurMonth) {
			mCurMonth = month;
			prepareDayData(mCurYear, month, mCurDate);
		}
	}
	/**
	 * Searches the inflated layout rather than the dialog window, which has no content until
	 * myShow.
	 */
	@Override
	public View findViewById(int id) {
		return view.findViewById(id);
	}
	/**
	 * Builds the month and year lists once, then the day list, then moves each wheel to its start
	 * position. Positions come from the values: month 5 goes to position 5, year 1950 to position
	 * 49 (1950 − 1901), and day 10 to position 9.
	 */
	private void prepareData(int year, int month, int day) {
		int startYear = 1901;
		int endYear = 2079;
		int endMonth = 12;
		mCurDate = day;
		mCurMonth = month;
		mCurYear = year;
		int i = 0;
		for (i = 0; i < endMonth; ++i) {
			mMonths.add(new TextInfo(i, String.valueOf(i + 1) + "月", i == month));
		}
		for (i = startYear; i <= endYear; ++i) {
			mYears.add(new TextInfo(i, String.valueOf(i) + "年", i == year));
		}
		((WheelTextAdapter) mMonthWheel.getAdapter()).setData(mMonths);
		((WheelTextAdapter) mYearWheel.getAdapter()).setData(mYears);
		prepareDayData(year, month, day);
		mMonthWheel.setSelection(month);
		mYearWheel.setSelection(year - startYear);
		mDateWheel.setSelection(day - 1);

	}
	/**
	 * Runs when a wheel stops. It acts only if the position differs from the last one, then sets
	 * the matching current value from the entry's mIndex. It then recolors that wheel so that only
	 * the stopped entry uses colorS.
	 */
	private TosGallery.OnEndFlingListener mListener  = new TosGallery.OnEndFlingListener() {
		
		@Override
		public void onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			if (v == mDateWheel) {
				if (preDayPosition != pos) {
					preDayPosition = pos;
					// Uses mIndex rather than the position, because position 0 on the day wheel is
					// day 1.
					TextInfo info = mDates.get(pos);
					setDate(info.mIndex);
					for (int i = 0; i< mDates.size(); i++) {
						if (i == pos) 
							mDates.get(i).mColor = Color.parseColor(colorS);
						else 
							mDates.get(i).mColor = Color.parseColor(colorN);
					}
					((WheelTextAdapter) mDateWheel.getAdapter()).notifyDataSetChanged();
					
				}
			}
			else if (v == mMonthWheel) {
				if (preMonthPosition != pos) {
					preMonthPosition = pos;
					TextInfo info = mMonths.get(pos);
					setMonth(info.mIndex);

					for (int i = 0; i< mMonths.size(); i++) {
						if (i == pos) 
							mMonths.get(i).mColor = Color.parseColor(colorS);
						else 
							mMonths.get(i).mColor = Color.parseColor(colorN);
						
					}
					((WheelTextAdapter) mMonthWheel.getAdapter()).notifyDataSetChanged();
				}
			}
			else if (v == mYearWheel) {
				if (preYearPosition != pos) {
					preYearPosition = pos;
					for (int i = 0; i< mYears.size(); i++) {
						if (i == pos) 
							mYears.get(i).mColor = Color.parseColor(colorS);
						else 
							mYears.get(i).mColor = Color.parseColor(colorN);
					}
					// A year entry's mIndex is the full year, so position 0 gives 1901.
					TextInfo info = mYears.get(pos);
					setYear(info.mIndex);
					((WheelTextAdapter) mYearWheel.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Shows the dialog first, then attaches the inflated layout as its content; the wheels appear
	 * only through this method.
	 */
	public void myShow() {
		this.show();
		this.setContentView(view);
	}
	private void setButton() {
		view.findViewById(R.id.date_picker_ok).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mCallBack != null) {
					// Reports the current fields as the last flings set them, or the constructor
					// values if no wheel moved. The month stays zero-based.
					mCallBack.onDateSet(mCurYear, mCurMonth, mCurDate);
				}
				dismiss();
			}
		});
		view.findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
