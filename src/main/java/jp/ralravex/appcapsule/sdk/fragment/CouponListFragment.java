/*
 * Shows the active coupons of the whole app or of one shop in a list and opens a detail page when
 * a row is tapped. Items come either from the list passed in the arguments at onCreate or, when
 * none are held at onStart, from a coupon request whose result arrives in onListLoaded. That
 * result is filtered by end date, copied into the adapter and cached in the application under the
 * coupon screen id. couponItems is the shared state: a null or empty value at onStart triggers a
 * request, and the update broadcast registered in onCreate sets it to null so the next onStart
 * fetches again.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ACListView.FooterState;
import jp.ralravex.appcapsule.sdk.view.ACListView.LoadMoreListener;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ServiceType;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;

/**
 * Show List of Coupon
 *
 */
public class CouponListFragment extends BaseRequestFragment
implements AdapterView.OnItemClickListener, LoadMoreListener {
	private ACListView listView;
	private RelativeLayout splashLayout;
	private CouponAdapter adapter;
	/**
	 * Coupons currently held; null or empty at onStart means the list must be requested.
	 */
	private List<ACListItem> couponItems;
	/**
	 * Type code forwarded to the detail page; it falls back to the TYPE1 service code whenever the
	 * list carries no type.
	 */
	private String couponUseType;

    /**
     * Receiver for the package-scoped UPDATE_COUPON action; it only drops the held items and does
     * not touch the adapter, so the visible rows stay until the next onStart reloads.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            couponItems = null;
        }
    };

	/** Create factory of this Fragment
	 */
	public static CouponListFragment newInstance(String pageId, String pageTitle, ACList list, String parentPageId) {
		// Arguments read later: list seeds the items in onCreate, shopId becomes the shop_id
		// request parameter, pageId picks the API method and is forwarded on tap, and pageTitle
		// goes to openPage.
		Bundle b = new Bundle();
		b.putParcelable("list", list);
		// The parent page id is stored under the shopId key.
		b.putString("shopId", parentPageId);
        b.putString("pageTitle", pageTitle);
        b.putString("pageId", pageId);

		CouponListFragment f = new CouponListFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Keeps the coupons whose end date is today or later
	 * @param couponList List of acListItem
	 * @return List<ACListItem> active coupon list
	 */
	public List<ACListItem> filterActiveItems(List<ACListItem> couponList) {
		// Builds a new list and leaves the input unchanged; kept items stay in their original
		// order.
		List<ACListItem> filteredItems = new ArrayList<ACListItem>();
		//Current Date time
		Calendar now = Calendar.getInstance();
		//Only getting date
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		// Today is reduced to a date-only string so the time of day does not affect the
		// comparison.
		String now_date = format.format(now.getTime());
		//Filter active coupon; items whose dates cannot be parsed are kept
		for (ACListItem item : couponList) {
			try {
				// The end date is read from getStatus and passed through AppUtils.formatDate
				// before it is parsed with the default date instance.
				String coupon_end_date = AppUtils.formatDate(item.getStatus());
				// compareTo is negative when today is before the end date and zero on the same
				// day, so both keep the coupon; a positive value, with today after the end date,
				// drops it.
				int compare_dates = DateFormat.getDateInstance().parse(now_date).compareTo(DateFormat.getDateInstance().parse(coupon_end_date));
				if (compare_dates == 0 || compare_dates < 0) {
					filteredItems.add(item);
				}
			} catch (ParseException e) {
				// A date that fails to parse keeps the coupon rather than hiding it.
				filteredItems.add(item);
			}
		}

		return filteredItems;
	}

	@Override
	public void onListLoaded(ACList list, ApiMethod apiMethod) {
		// A missing list or item list leaves the adapter, the splash and the application cache
		// untouched.
		if (list == null || list.getItems() == null) {
			return;
		}
        couponUseType = list.getType() == null ? ServiceType.TYPE1.getCode() : list.getType();
		args.putString("couponUseType", couponUseType);
		couponItems = filterActiveItems(list.getItems());
        // This replaces the contents of the adapter's list.
        adapter.getItems().clear();
        // The adapter keeps its own list object, so its contents are swapped in place instead of
        // the reference being replaced.
        adapter.getItems().addAll(couponItems);
		adapter.notifyDataSetChanged();
		listView.invalidate();
		// Hides the loading splash once the rows are in place.
		splashLayout.setVisibility(View.GONE);

        ((CapsuleApplication)getActivity().getApplication()).putAcList(ScreenId.COUPON.getCode(), couponItems);
	}

	/**
	 * Binds coupon items to list_item_coupon rows and reuses inflated rows through a ViewHolder
	 * kept in each row's tag.
	 */
	class CouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ACListItem> items;
		private ImageLoader imageLoader;

		public CouponAdapter(Context context, List<ACListItem> items, ImageLoader imageLoader) {
            super();
            inflater = LayoutInflater.from(context);

            // A null list becomes an empty one, so getCount and onListLoaded can use items without
            // null checks.
            if(items == null) {
                this.items = new ArrayList<ACListItem>();
            } else {
                this.items = items;
            }

			this.imageLoader = imageLoader;
        }

        /**
         * Exposes the live backing list; callers edit it directly and must call
         * notifyDataSetChanged afterwards.
         */
        public List<ACListItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and searched for its views; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(LayoutRes.list_item_coupon, null);

                holder.titleText = (TextView) convertView.findViewById(IdRes.tv1);
                holder.codeText = (TextView) convertView.findViewById(IdRes.tv2);
                holder.dateText = (TextView) convertView.findViewById(IdRes.tv3);
                holder.limitText = (TextView) convertView.findViewById(IdRes.tv4);
                holder.image = (NetworkImageView) convertView.findViewById(IdRes.iv1);
				holder.badgeImage = (NetworkImageView) convertView.findViewById(IdRes.badgeNIV);

                convertView.setTag(holder);
            } else {
				holder = (ViewHolder) convertView.getTag();
            }
            

    		holder.titleText.setText(items.get(position).getTitle());
            holder.codeText.setText(items.get(position).getSubtitle());
            // The first date shown comes from getEndDate and the second from getStatus; both are
            // formatted by AppUtils.formatDate and placed into the date_limit string.
            String startDate = AppUtils.formatDate(items.get(position).getEndDate());
            String endDate = AppUtils.formatDate(items.get(position).getStatus());
            holder.dateText.setText(getString(StringRes.date_limit, startDate, endDate));

            String displayCount = items.get(position).getPrice();
            // An empty getPrice means the number of uses has no limit, so the fixed
            // unlimited-remaining label is shown.
            if (displayCount.equals("")) {
                holder.limitText.setText("残り:無制限");
            } else {
            	// For a daily limit the day count is the number of comma-separated entries in
            	// getWeight: "a,b,c" gives 3, while "," splits to an empty array and falls back to
            	// 1.
            	if (items.get(position).getSize().equalsIgnoreCase("daily")){
            		String countDaily = items.get(position).getWeight();
        			String[] currentDate = countDaily.split(",");
        			String daysCount = "1";
        			if (currentDate.length > 0){
        				daysCount = String.valueOf(currentDate.length);
        			}
        			// coupon_lot_count3 receives the count and the number of days; every other
        			// limit type uses coupon_lot_count1 with the count only.
        			holder.limitText.setText(getString(StringRes.coupon_lot_count3, displayCount, daysCount));
            	} else{
            		holder.limitText.setText(getString(StringRes.coupon_lot_count1, displayCount));
            	}

            }
            // Image URLs come from getCaption for the main image and from getPriceTax for the
            // badge, and both load through the adapter's ImageLoader.
            holder.image.setImageUrl(items.get(position).getCaption(), imageLoader);
			holder.badgeImage.setImageUrl(items.get(position).getPriceTax(), imageLoader);
            return convertView;
        }
      
        /**
         * View references looked up once for each inflated row.
         */
        class ViewHolder {
            TextView titleText;
            TextView codeText;
            TextView dateText;
            TextView limitText;

            NetworkImageView image;
			NetworkImageView badgeImage;
        }
    }

	@Override
	public void onLoadMore() {


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Items and type passed to newInstance let the first onStart skip the request when that
		// list is not empty.
		ACList listExtra = args.getParcelable("list");
		if (listExtra != null) {
			couponItems = listExtra.getItems();
            couponUseType = listExtra.getType();
            if (couponUseType == null) {
                couponUseType = ServiceType.TYPE1.getCode();
            }
		}

        // The action name is the package name followed by .UPDATE_COUPON; the receiver stays
        // registered until onDestroy.
        getActivity().registerReceiver(
                updateReceiver,
                new IntentFilter(getActivity().getPackageName() + ".UPDATE_COUPON"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is built, and the list, adapter and splash fields stay
		// unset.
		if (container == null) {
			return null;
		}

		ViewGroup rootView = (ViewGroup)inflater.inflate(LayoutRes.fragment_aclistview1, container, false);
		listView = (ACListView) rootView.findViewById(IdRes.listview);
		listView.setLoadNotification(this);
		listView.setFootviewType(FooterState.NONE);
        // couponItems may still be null here, and the adapter then starts empty; a non-null list
        // is held by the adapter as the same object.
        adapter = new CouponAdapter(context, couponItems, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

        splashLayout = (RelativeLayout) rootView.findViewById(IdRes.splash);

        openPage(args.getString("pageTitle"));

		setTitleBar();

		return rootView;
	}


    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        getActivity().unregisterReceiver(updateReceiver);

        super.onDestroy();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

        // The tapped item is read from the adapter's list by position; pageId, shopId and
        // couponUseType are passed along with the item, its title and its code.
        CouponDetailFragment detailFragment = CouponDetailFragment.newInstance(
                args.getString("pageId"),
                adapter.getItems().get(position).getTitle(),
                adapter.getItems().get(position),
                adapter.getItems().get(position).getCode(),
                args.getString("shopId"),
                couponUseType);

		((NavigationFragment)getParentFragment()).showFragment(detailFragment, IdRes.containerFL, "", true);
	}

	@Override
	public void onStart() {
		super.onStart();
        // getBoolean returns false when TAB is absent, so the back button shows unless the page is
        // a tab.
        Boolean isTab = getArguments().getBoolean("TAB");
        if(!(isTab != null && isTab)) {
            ((MainActionBarActivity)getActivity()).showBackButton();
        }

        // Held items only hide the splash, and nothing is fetched again.
        if (couponItems != null && couponItems.size() != 0) {
            splashLayout.setVisibility(View.GONE);
        } else {
			String screenId = args.getString("pageId");
            String requestParam = args.getString("shopId");
            ApiMethod method = ApiConstants.ApiMethod.coupon;
            Map<String, String> params = null;

			// A page id that is set and differs from the coupon screen code selects shop_coupon
			// with the shopId argument as shop_id; otherwise the plain coupon method is sent with
			// null parameters.
			if (screenId != null && !screenId.equals("") && !screenId.equals(ScreenId.COUPON.getCode())) {
                method = ApiMethod.shop_coupon;
                params = new HashMap<String, String>();
                params.put(RequestParam.shop_id.toString(), requestParam);
			}

            // The splash layout is handed to the request helper, and the result comes back through
            // onListLoaded.
            requestListWithProgress(method, params, splashLayout);
        }

	}

}
