/*
 * Draws one month of a reservation calendar as a table with a weekday header row and six rows of
 * day cells. newInstance packs the month offset, the converted holiday weekdays, the base date and
 * a tab flag into arguments. onCreateView copies them into fields, and onStart works out today's
 * date before calling buildCalendarGrid, which needs all of those fields set first. Tapping an
 * open day sends the year, month and day as a local broadcast with the action package name plus
 * ".RESERVE".
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

/*
    注意事項：表示する月の最初の日(1日)刺す曜日を計算し、曜日テーブルを生成するため、

    週を日曜日始まり 

　　の値に変換する必要あり

  */

public class CalendarMonthFragment extends BaseRequestFragment {
	
	/**
	 * Base date string. When AppUtils.parseDateMillis returns 0 for it, the device's current time
	 * is used instead, both for the grid and for "today".
	 */
	private String nowDate;
	/**
	 * Zero-based Calendar.MONTH of the page, set in buildCalendarGrid and sent without adding 1 in
	 * the click broadcast.
	 */
	private int displayMonth;
	private int displayYear;
	private ViewGroup rootView;
	/**
	 * Weekday indices from 0 (Sunday) to 6 (Saturday) whose day cells are greyed and made
	 * unclickable; null when no holidays were given.
	 */
	private int[] holidays;
	/**
	 * Month offset from the base date: page 0 shows the base month, page 3 shows three months
	 * later.
	 */
	private int position;
	/**
	 * Filled in onStart; days before todayDay in today's month are greyed out.
	 */
	private int todayYear;
	private int todayMonth;
	private int todayDay;
	/**
	 * The index matches the column, 0 for Sunday through 6 for Saturday, the same order as week =
	 * i % 7 in the grid.
	 */
	private String[] weekdayLabels = {"日","月","火","水","木","金","土"};
	
    /**
     * @return A new instance of fragment CalendarMonthFragment.
     */
	public static CalendarMonthFragment newInstance(int p,String[] s,String n,Boolean t) {
    
		// Holiday weekdays arrive as strings in which 7 means Sunday, and each must parse as an
		// integer or parseInt throws. Values 1 to 6 already match the Monday–Saturday columns, so
		// only 7 is rewritten: {"6","7"} becomes {6,0}.
		int[] h = null;
		//holidays 日曜日の値が7で来るので、日曜日を０の値に変換する必要があります。
		if(s!=null) {
			h = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				int d = Integer.parseInt(s[i]);
				if(d==7) {d = 0;}
				h[i] = d;
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("TAB", t);
		bundle.putInt("position", p);
		// A null array is stored unchanged, so holidays stays null and no column counts as a
		// holiday.
		bundle.putIntArray("holiday", h);
		bundle.putString("nowDate", n);
    	CalendarMonthFragment f = new CalendarMonthFragment();
    	f.setArguments(bundle);
    	return f;
    }
	
	@SuppressWarnings("deprecation")
	private void buildCalendarGrid() {
	    
		// Splits the screen width evenly over seven columns; a 1080px wide screen gives 154px
		// cells.
		int dayCellWidth  = getActivity().getWindowManager().getDefaultDisplay().getWidth()/7;
	    int dayCellHeight = (int) getResources().getDimension(R.dimen.calendar_cell_height);
	    int calendarWeekHeight = (int) getResources().getDimension(R.dimen.calendar_week_height);
	   
	    TableLayout tLayout = (TableLayout) rootView.findViewById(R.id.calendarTable);
	    // Clears the earlier rows so that a repeat call from onStart does not stack a second grid.
	    tLayout.removeAllViews();
	    
	    TableRow tRow = new TableRow(getActivity());
	    tLayout.addView(tRow);
	    
	    //カレンダー上の曜日ラベルを描画します．

	    for(int i=0 ; i < 7 ; i++)
	    {
	        TextView tv = new TextView(getActivity());
	        tv.setWidth(dayCellWidth);
	        tv.setGravity( Gravity.CENTER);
	        tv.setTextSize(16);
	        tv.setBackgroundResource(R.drawable.waku);
	        tv.setText(weekdayLabels[i]);
	        
	        if (i % 7 == 0){tv.setTextColor(getResources().getColor(R.color.red_color));} //日曜日は赤に
	        else if(i % 7 == 6){tv.setTextColor(getResources().getColor(R.color.blue_color));} //土曜日は青に
	        else {tv.setTextColor(Color.BLACK);}
	        
	        tRow.addView(tv,dayCellWidth,calendarWeekHeight);
	    }
	    
	    //カレンダーの日付表記生成
	   
	    Calendar cal = Calendar.getInstance();
	    long d = AppUtils.parseDateMillis(nowDate);
		if(d != 0) {
			cal.setTimeInMillis(d);
		}
	    // Steps forward from the base month by position months, and Calendar carries over into the
	    // next year. From a March base, position 11 shows February of the following year.
	    cal.add(Calendar.MONTH, position);
	    
	    // On the 1st, DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is one more than the
	    // number of leading blanks.
	    cal.set(Calendar.DATE, 1);
	    int startMonthWeek  = cal.get(Calendar.DAY_OF_WEEK);  //月の最初の日が何曜日か？
	    int thisMonMaxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH); //月の日数
	    
	   
	    displayMonth = cal.get(Calendar.MONTH);
	    displayYear = cal.get(Calendar.YEAR);
	    
	    //週分(６行)の日付表をつくるまでリストにデータを代入
	    
	    int startSpaceNumber  = startMonthWeek - 1; // 0 ~
	    
	    // 42 is 6 weeks of 7 days. The longest case is a 31-day month starting on Saturday: 6
	    // blanks plus 31 days is 37, so the list never passes 42. A 30-day month starting on
	    // Wednesday (DAY_OF_WEEK 4) gets 3 blanks, days 1–30 and then 9 trailing blanks.
	    List<String> days = new ArrayList<String>(42);
	   
	   
	    if(startSpaceNumber != 0){
	        for(int i=1 ; i < startMonthWeek ; i++){days.add("");}
	        
	    }
	    
	    
	    for(int i=1 ; i <= thisMonMaxDay ; i++){
	        days.add(String.valueOf(i));
	    }
	    
	    
	    if(days.size() < 42 ){
	        while(days.size() < 42)
	            days.add("");
	    }
	    
	    
	   // カレンダーの日付表記描画
	  
	    for(int i=0 ; i < days.size() ; i++)
	    {
	    	String strDay = days.get(i);
	        // A new TableRow starts at every seventh cell, which gives six rows under the header.
	        int week = i % 7;
	        
	        //各月の月初にあたる日を左端から配置（日〜土）
	        
	        if(week == 0){tRow = new TableRow(getActivity());tLayout.addView(tRow);}
	        
	        LinearLayout layout = new LinearLayout(getActivity());
	        layout.setOrientation(LinearLayout.VERTICAL);
	        layout.setBackgroundResource(R.drawable.waku);
	        
	        // Blank padding cells keep only the framed empty layout, so the table stays
	        // rectangular.
	        if(!strDay.equals("")){
	        	
	        	
		    	TextView tv = new TextView(getActivity()); 
		        tv.setWidth(dayCellWidth);
		        tv.setGravity(Gravity.CENTER);
		        tv.setTextSize(16);
		        tv.setTypeface(Typeface.DEFAULT_BOLD);
		        tv.setText(strDay);
		        // The tag carries the day number for dayClickListener, which parses it back to an
		        // int.
		        tv.setTag(strDay);
		        
		        layout.addView(tv,dayCellWidth,dayCellHeight);
	        	
		        //曜日毎に色を変える設定をしています。　　日曜違う　土曜違う　それ以外
		        //（土日祝の設定は別にあります。）
		        
		        if (week == 0){tv.setTextColor(getResources().getColor(R.color.red_color));}
		    	else if (week == 6){tv.setTextColor(getResources().getColor(R.color.blue_color));}
		    	else {tv.setTextColor(Color.BLACK);}
		    	// Past days are greyed only in today's month. strDay is always a number here
		    	// because blank cells were skipped above.
		    	if(displayYear == todayYear && displayMonth == todayMonth && Integer.parseInt(strDay) < todayDay) {
		    		tv.setTextColor(getResources().getColor(R.color.light_gray));
		    	}else {
		    		
		    		//日付をクリックした場合に実行するリスナーのセットをしています。
		    		tv.setOnClickListener(dayClickListener);
			        //設定した領域をタッチすると、リップルによって色が変わります。
			        tv.setBackgroundDrawable(DrawableHelper.createRippleLayer(getActivity(),new ColorDrawable(Color.WHITE)));
		    	}
		        
		        //設定した色を休日の色に変更します。
		        if(holidays!=null &&holidays.length!=0) {
		        	// This check runs last, so a holiday column overrides the colour and listener
		        	// set above, even on a future day.
		        	for (int j = 0; j < holidays.length; j++) {
		        		if(week == holidays[j]) {
		            		
		            		tv.setBackgroundColor(getResources().getColor(R.color.light_gray2));
		            		tv.setOnClickListener(null);
		            	}
					}
		        }
		        
	        }
	        
	        tRow.addView(layout,dayCellWidth,dayCellHeight);
	        
	    }
	    
	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(container==null) {
			return null;
		}
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_reserve_calendar_child, container, false);

		position = arguments.getInt("position");
		holidays = arguments.getIntArray("holiday");
		nowDate = arguments.getString("nowDate");
			
		return rootView;
	}
	
	/**
	 * Sends flag 0, displayYear, the zero-based displayMonth and the tapped day.
	 * ReserveCalendarFragment's receiver acts on this broadcast only when flag is 0.
	 */
	public View.OnClickListener dayClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int day = Integer.parseInt((String) v.getTag());
			Bundle bundle = new Bundle();
			bundle.putInt("flag",0);
			bundle.putInt("year",displayYear);
			bundle.putInt("month",displayMonth);
			bundle.putInt("day",day);
			Intent intent = new Intent(getActivity().getPackageName() + ".RESERVE");
			intent.putExtras(bundle);
        	LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			
		}
	};
	
 	@Override
	public void onStart() {
    	super.onStart();
    	// getBoolean returns false when "TAB" is missing, so the action bar is set up unless the
    	// page is embedded as a tab.
    	Boolean t = getArguments().getBoolean("TAB");
    	if(t==null || !t) {
    		((MainActionBarActivity) getActivity()).setupActionBar();
		}
    	
    	// Today comes from the same base date as the grid, so "past" is measured against nowDate
    	// whenever it parses.
    	Calendar nCal = Calendar.getInstance();
    	long d = AppUtils.parseDateMillis(nowDate);
		if(d != 0) {
			nCal.setTimeInMillis(d);
		}
    	todayYear = nCal.get(Calendar.YEAR);
    	todayMonth = nCal.get(Calendar.MONTH);
        todayDay = nCal.get(Calendar.DATE);
    	
    	buildCalendarGrid();
 	}
 	
}
