/*
 * Hosts the reservation calendar: a year-month title, a ViewPager of 24 CalendarMonthFragment
 * pages, arrow buttons to move between months, and a button that dials the store. onStart requests
 * the reservation settings once. onReserveLoaded, or the cached result, then feeds setupCalendar,
 * which needs reserve set because the title and every page read its nowDate. A local broadcast
 * receiver catches day taps from the month pages and opens ReserveFragment with the chosen date.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.data.Reserve;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

/*
 
  <使い方>
  ・カレンダーの日付をクリックすると、表記している日に対する選択がなされます。
  タップした日付の情報をBroadcastで送り、これをBroadcastReceiverで受け取り
  受け取ったBundleをReserveFragmentに渡して、ReserveFragmentに移行させます。
  
  <MonthPagerAdapterの役割>
  カレンダーを月毎に表示させています。　ViewPagerを使ってフリックする事により月を切り替え表示させています。
  　
*/

public class ReserveCalendarFragment extends BaseRequestFragment {

	private ViewGroup rootView;
	private ViewPager calendarPager;
    /**
     * Index of the selected page. EnhancedPageChangeListener keeps it current, and the arrow
     * buttons and setupCalendar read it.
     */
    private int currentPage = 0;
	private RelativeLayout splashView;
	private Reserve reserve;
	/**
	 * Holiday weekday strings from the loaded settings, passed to each month page for conversion.
	 */
	private String[] holidays;
	private MonthPagerAdapter pagerAdapter;
	/**
	 * Copied from the "TAB" argument in onStart and passed to every month page.
	 */
	Boolean tabFlag;
	//日付が選択された時に受け取るイベントリスナー    
	
	private final BroadcastReceiver reserveReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context , Intent intent) {
	    	
	    	Bundle bundle = intent.getExtras();
	    	// The bundle from CalendarMonthFragment already holds the year, zero-based month and
	    	// day. reserve and pageTitle are added so that ReserveFragment receives everything in
	    	// one argument bundle.
	    	int flag = bundle.getInt("flag"); 
	    	
	    	if(flag==0) {
	    		bundle.putParcelable("reserve", reserve);
	    		bundle.putString("pageTitle", arguments.getString("pageTitle"));
	    		ReserveFragment reseveFragment = new ReserveFragment();
	    		reseveFragment.setArguments(bundle);
		    	((NavigationFragment) getParentFragment()).showFragment(reseveFragment, R.id.containerFL, "", true);
	    	}
	    	
	    	  	
	    }
	};
    
  //設定を引っ張って、カレンダー上に表示させる
	public void updateTitle(int positon) {
		
		// Uses the same base date and month offset as the month pages, so the title matches the
		// page at positon. The month is zero-based, so index 0 prints "01" and index 11 prints
		// "12".
		Calendar nCal = Calendar.getInstance();
    	long d = AppUtils.parseDateMillis(reserve.getNowDate());
		if(d != 0) {
			nCal.setTimeInMillis(d);
		}
		if (positon != 0) {
			nCal.add(Calendar.MONTH, positon);
		}
		int year = nCal.get(Calendar.YEAR);
    	int month = nCal.get(Calendar.MONTH);
    	
    	TextView yearMonth = (TextView) rootView.findViewById(R.id.yearMonthTV);
    	yearMonth.setText(year + "年" + String.format("%1$02d", (month+1)) + "月");
	}
	
	@Override
    public void onReserveLoaded(Reserve bean) {
		// Only status "1" builds the calendar; any other status leaves the splash showing.
		if(bean!=null &&bean.getStatusCode().equals("1")) {
			reserve = bean;
			if(bean.getHolidays() != null && bean.getHolidays().size() != 0){
				List<String> list = bean.getHolidays();
				holidays = list.toArray(new String[list.size()]);
			}
			setupCalendar();
    		splashView.setVisibility(View.GONE);
		}
		
    }

	
	public void setupCalendar() {

    	updateTitle(currentPage);
    	// Each call creates a new adapter on the child fragment manager, so the month pages live
    	// inside this fragment. Setting the item without animation returns to the last selected
    	// page.
    	pagerAdapter =new MonthPagerAdapter(getChildFragmentManager());
    	calendarPager.setAdapter(pagerAdapter);
    	calendarPager.setCurrentItem(currentPage,false);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver exists from creation to
		// destruction rather than only while the view exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reserveReceiver,new IntentFilter(getActivity().getPackageName() + ".RESERVE"));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(container==null) {
			return null;
		}
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_reserve_calendar, container, false);
        
        
        calendarPager = (ViewPager) rootView.findViewById(R.id.calendarVP);
        calendarPager.setOnPageChangeListener(new EnhancedPageChangeListener());
        
        ImageButton telBtn = (ImageButton) rootView.findViewById(R.id.telBtn);
        telBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_DIAL);
	            // ACTION_DIAL opens the dialer with the store number filled in; it does not place
	            // the call.
	            intent.setData(Uri.parse("tel:" + reserve.getStoreTel()));
	            startActivity(intent);
			}
		});
        
        ImageButton leftBtn = (ImageButton) rootView.findViewById(R.id.resereLeftIB);
        leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 is the base month, so there is no earlier page to move back to.
				if (currentPage != 0) {
					calendarPager.setCurrentItem(currentPage - 1, true);
				}
			}
		});
        
        ImageButton rightBtn = (ImageButton) rootView.findViewById(R.id.resereRightIB);
        rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarPager.setCurrentItem(currentPage + 1, true);
			}
		});
        
        splashView = (RelativeLayout) rootView.findViewById(R.id.splash);
        applyTextColors(rootView);
		return rootView;
	}
	
	//ページ切替後のスクロール後のイベントの取得
	private class EnhancedPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	    @Override
	    public void onPageSelected(int positon) {
	    	// Saves the new page for the arrow buttons and redraws the title for that month.
	    	currentPage = positon;
	    	updateTitle(currentPage);
	    }
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reserveReceiver);
		super.onDestroy();
	}
 	
	@Override
	public void onStart() {
    	super.onStart();
    	tabFlag = arguments.getBoolean("TAB");
    	if(tabFlag==null||!tabFlag) {
    		((MainActionBarActivity) getActivity()).setupActionBar();
		}
    	openPage(arguments.getString("pageTitle"));
    	setTitleBar();
    	
		// reserve stays in this field when the view is recreated, so returning to this screen
		// rebuilds the calendar without a new request.
		if(reserve == null) {

			requestReserveWithProgress(ApiConstants.ApiMethod.reserve, null, splashView);
			
		}else {
			if(reserve.getHolidays() != null && reserve.getHolidays().size() != 0){
				List<String> list = reserve.getHolidays();
				holidays = list.toArray(new String[list.size()]);
			}
			setupCalendar();
			splashView.setVisibility(View.GONE);
		}
		
 	}
	  //pageviewにわたす
	private class MonthPagerAdapter extends FragmentPagerAdapter {
    	
    	public MonthPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}

		@Override
		public int getCount() {
			// Offsets 0 to 23 months from the base date.
			return 24;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Page arg0 shows the month that is arg0 months after nowDate.
			return CalendarMonthFragment.newInstance(arg0,holidays,reserve.getNowDate(),tabFlag);
		}
    }
	

}
