/*
 * Shows a scrolling home page made of an optional top image carousel followed by up to two list
 * sections, whose page ids, titles, shop ids and row caps come from page configuration slots "3"
 * and "4" read in onAttach. onStart calls loadList for each configured slot. loadList either takes
 * a list cached on CapsuleApplication or requests it, and replies arrive in onListLoaded, which
 * caches them and passes row counts to HomeAdapter. noticeFirst decides which section holds notice
 * items and which holds coupon items, and the counts, view types, binding and click handlers all
 * follow it. onCreateView must run before onStart, since loadList and onListLoaded use the adapter
 * and splash view it creates.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MenuActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.DividerItemDecoration;
import jp.ralravex.appcapsule.sdk.view.HomeTopImage;

public class SlideHomeFragment extends ContentPageFragment {

    private ViewGroup rootView;
	/**
	 * Loading overlay, shown while coupons are fetched on a cache miss and hidden once a list is
	 * shown, a reply carries another label, or no slot is configured.
	 */
	private RelativeLayout splashView;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;

    /**
     * Holds the menu tab page while applySectionConfig runs, then the page named by the "pageId"
     * argument, whose values configure both sections.
     */
    private LazyMaps currentPage;
    private String pageId;
    /**
     * Slot "3" settings, shown as the first section; the slot "4" fields below feed the second
     * section.
     */
    private String noticePageId;
    private String noticeText;
    private String noticeShopId;

    private String couponPageId;
    private String couponText;
    private String couponShopId;

    /**
     * Row caps per section: 3 unless the config gives items_max, and 0 means no cap (see
     * setNoticeCount).
     */
    private int noticeItemsMax = 3;
    private int couponItemsMax = 3;

    /**
     * Backing lists read by index in onBindViewHolder; notices come from topics replies or the
     * third cache list, coupons from coupon replies or the second cache list, whichever section
     * shows them.
     */
    private List<ACListItem> notices;
    private List<ACListItem> coupons;
    
    /**
     * True only when slot "3" is a notice or shop notice page; then the first section counts
     * notices and the second coupons, otherwise the two roles swap.
     */
    private Boolean noticeFirst = true;
    /**
     * Coupon use type from the last coupon reply, or restored from CapsuleApplication by loadList;
     * passed on when a coupon row is opened.
     */
    private String couponUseType;

    /**
     * Handles list replies. A reply whose label is not "1" only hides the splash. A reply labelled
     * "1" stores the items, sets the matching section's row count and caches the list on
     * CapsuleApplication under page id plus shop id, so later loadList calls skip the request. A
     * null list matches neither branch and changes nothing.
     */
    @Override
    public void onListLoaded(ACList list, ApiMethod method) {
    	if (list != null && !list.getLabel().equals("1")) {
    		splashView.setVisibility(View.GONE);
    		return;
    	}
    	
        if ((method == ApiMethod.topics || method == ApiMethod.shop_topics) && list != null && list.getLabel().equals("1")) {
            notices = list.getItems();
            // Notices fill the first section when noticeFirst, else the second; the cache key uses
            // the page id and shop id of that same slot because loadList looks it up with
            // screenCode plus shopId.
            if (noticeFirst) {
            	adapter.setNoticeCount(notices.size());
            } else {
            	adapter.setCouponCount(notices.size());
            }
            adapter.notifyDataSetChanged();
            splashView.setVisibility(View.GONE);
            if (noticeFirst) {
            	((CapsuleApplication) getActivity().getApplication()).putThirdAcList(noticePageId + noticeShopId, notices);
			} else {
				((CapsuleApplication) getActivity().getApplication()).putThirdAcList(couponPageId + couponShopId, notices);
			}
        }
        else if ((method == ApiMethod.shop_coupon || method == ApiMethod.coupon) && list != null && list.getLabel().equals("1")) {
            coupons = list.getItems();
            // The type is saved on CapsuleApplication so a later cache hit in loadList can restore
            // it without a reply.
            couponUseType = list.getType();
			if(couponUseType != null) ((CapsuleApplication) getActivity()
					.getApplication())
					.setAppType(couponUseType);
            // Mirror of the notice case: coupons go to the second section when noticeFirst, else
            // to the first, and are cached under that slot's key in the second list.
            if (noticeFirst) {
                adapter.setCouponCount(coupons.size());
                ((CapsuleApplication) getActivity().getApplication()).putSecondAcList(couponPageId + couponShopId, coupons);
            } else {
            	adapter.setNoticeCount(coupons.size());
            	((CapsuleApplication) getActivity().getApplication()).putSecondAcList(noticePageId + noticeShopId, coupons);
            }
            adapter.notifyDataSetChanged();
            splashView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills one section for the given slot page id and shop id. A non-empty cached list sets the
     * count at once and hides the splash; an empty or missing one triggers a silent request whose
     * reply reaches onListLoaded. Page ids other than the four notice and coupon codes are
     * ignored. Example: the shop coupon code with shopId "12" reads key code + "12" and, on a
     * miss, requests shop_coupon with shop_id 12.
     */
    public void loadList(String screenCode, String shopId) {
    	if (screenCode.equals(ApiConstants.ScreenId.NOTICE.getCode())
                || screenCode.equals(ApiConstants.ScreenId.SHOP_NOTICE.getCode())) {
    		
            CapsuleApplication capsuleApplication = (CapsuleApplication) getActivity().getApplication();
            // Same key form that onListLoaded writes for this slot.
            notices = capsuleApplication.getThirdAcList(screenCode + shopId);

            // An empty cached list counts as a miss, so it is fetched again.
            if(notices != null && notices.size() != 0) {
            	if (noticeFirst) {
                    adapter.setNoticeCount(notices.size());
                } else {
                	adapter.setCouponCount(notices.size());
                }
                adapter.notifyDataSetChanged();
                splashView.setVisibility(View.GONE);
            } else {
				// The plain notice page needs no parameters; the shop variant sends the slot's
				// shop id.
				if (screenCode.equals(ApiConstants.ScreenId.NOTICE.getCode())) {
					requestListSilently(ApiMethod.topics, null, false);
				} else if (screenCode.equals(ApiConstants.ScreenId.SHOP_NOTICE
						.getCode())) {
					Map<String, String> params = new HashMap<String, String>();
					params.put(RequestParam.shop_id.toString(), shopId);
					requestListSilently(ApiMethod.shop_topics, params, false);
				}
            }
        } else if (screenCode.equals(ApiConstants.ScreenId.COUPON.getCode())
                || screenCode.equals(ApiConstants.ScreenId.SHOP_COUPON.getCode())) {
        	
        	// Restores the use type saved by onListLoaded, since a cache hit skips the reply that
        	// would set it.
        	couponUseType = ((CapsuleApplication) getActivity()
					.getApplication())
					.getAppType();
            CapsuleApplication capsuleApplication = (CapsuleApplication) getActivity().getApplication();
            coupons = capsuleApplication.getSecondAcList(screenCode + shopId);

            if(coupons != null && coupons.size() != 0) {
            	// Coupons sit in the first section when noticeFirst is false and in the second
            	// when it is true.
            	if (!noticeFirst) {
                    adapter.setNoticeCount(coupons.size());
                } else {
                	adapter.setCouponCount(coupons.size());
                }
                adapter.notifyDataSetChanged();
                splashView.setVisibility(View.GONE);
            } else {
            	// Unlike the notice branch, a miss shows the splash and sets the coupon section's
            	// count to 0, so that section has no rows until the reply arrives.
            	splashView.setVisibility(View.VISIBLE);
            	if (noticeFirst) {
                    adapter.setCouponCount(0);
                } else {
                	adapter.setNoticeCount(0);
                }
                adapter.notifyDataSetChanged();

				if (screenCode.equals(ApiConstants.ScreenId.COUPON.getCode())) {
					requestListSilently(ApiMethod.coupon, null, false);
				} else if (screenCode
						.equals(ApiConstants.ScreenId.SHOP_COUPON.getCode())) {
					Map<String, String> params = new HashMap<String, String>();
					params.put(RequestParam.shop_id.toString(), shopId);
					requestListSilently(ApiMethod.shop_coupon, params, false);
				}
            }
        }
    }

	/**
	 * Reads both section configs before any view exists: the menu tab page is passed to
	 * applySectionConfig, and the page named by the "pageId" argument is passed to
	 * applyMainVisualConfig and supplies the slot "3" and "4" values. The fragment's arguments
	 * must hold "pageId".
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Get page configurations
		currentPage = ((CapsuleApplication) activity.getApplication())
				.getPage(ApiConstants.ScreenId.MENU_TAB.getCode());
		applySectionConfig(currentPage);

		// Get page id from argument
		Bundle bundle = getArguments();
		pageId = bundle.getString("pageId");

		// Get page configurations
		currentPage = ((CapsuleApplication) activity.getApplication())
				.getPage(pageId);
		applyMainVisualConfig(currentPage);

		// first page configurations
		this.noticePageId = (currentPage.getValues()).get(AppUtils.joinParams(
				"3",
				ApiConstants.ContentParam.page_id));
		this.noticeText = (currentPage.getValues()).get(AppUtils.joinParams(
				"3", ApiConstants.ContentParam.text));
		this.noticeShopId = (currentPage.getValues()).get(AppUtils.joinParams(
				"3",
				ApiConstants.ContentParam.shop_id));
		// Defaulting to "" makes the page id plus shop id cache key equal the page id alone,
		// instead of ending in the text "null".
		if (this.noticeShopId == null)
			this.noticeShopId = "";
		String items_max = (currentPage.getValues()).get(AppUtils.joinParams(
				"3",
				ApiConstants.ContentParam.items_max));
		// An empty or missing items_max keeps the default of 3.
		if (items_max != null && !items_max.equals(""))
			this.noticeItemsMax = Integer.parseInt(items_max);

		// second page configurations
		this.couponPageId = (currentPage.getValues()).get(AppUtils.joinParams(
				"4",
				ApiConstants.ContentParam.page_id));
		this.couponText = (currentPage.getValues()).get(AppUtils.joinParams(
				"4", ApiConstants.ContentParam.text));
		this.couponShopId = (currentPage.getValues()).get(AppUtils.joinParams(
				"4",
				ApiConstants.ContentParam.shop_id));
		if (this.couponShopId == null)
			this.couponShopId = "";
		items_max = (currentPage.getValues()).get(AppUtils.joinParams(
				"4",
				ApiConstants.ContentParam.items_max));
		if (items_max != null && !items_max.equals(""))
			this.couponItemsMax = Integer.parseInt(items_max);
		
		// Evaluated after both slots are read; a blank slot "3" or one of any other page type
		// makes it false.
		noticeFirst = noticePageId != null && !noticePageId.equals("") && 
				(noticePageId.equals(ApiConstants.ScreenId.NOTICE.getCode()) || 
					noticePageId.equals(ApiConstants.ScreenId.SHOP_NOTICE.getCode()));
	}

    /**
     * Builds the list with a vertical layout manager, a divider decoration and a fresh
     * HomeAdapter, and finds the splash overlay; with no container it returns null before creating
     * any of them.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_menu_slide_home, container, false);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HomeAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		
		splashView = (RelativeLayout)rootView.findViewById(R.id.splash);
		return rootView;
	}
    
    /**
     * Lays out rows as the top image (if any), then the first section's label, items and optional
     * more row, then the same for the second section; a section whose count is 0 gets no rows.
     * Counts change only through the two set methods, which the fragment calls before
     * notifyDataSetChanged.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        /**
         * Must stay 1, the value getItemViewType returns for the top image row.
         */
        private final int topImageType = 1;
        
        private int noticeCount = 0;
        private int couponCount = 0;
        private int noticeMoreFlag = 0;
        private int couponMoreFlag = 0;
        /**
         * Set to 1 when the base fragment's imageUrls array is non-empty, giving one carousel row
         * at position 0.
         */
        private int topImageCount = 0;

        public HomeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
            if(imageUrls != null && imageUrls.length != 0) {
            	topImageCount = 1;
            }
        }
        
        /**
         * Caps the first section's rows at noticeItemsMax and raises the more flag when items are
         * cut off. Example: max 3 and count 5 give noticeCount 3 and flag 1; count 2 gives 2 and
         * flag 0; max 0 keeps all 5 rows with no more row.
         */
        public void setNoticeCount(int count) {
        	noticeMoreFlag = 0;
        	if (noticeItemsMax == 0 || count <= noticeItemsMax) {
        		noticeCount = count;
        	} else {
        		noticeCount = noticeItemsMax;
        		noticeMoreFlag = 1;
        	}
        }
        
        /**
         * Same capping for the second section, using couponItemsMax.
         */
        public void setCouponCount(int count) {
        	couponMoreFlag = 0;
        	if (couponItemsMax == 0 || count <= couponItemsMax) {
        		couponCount = count;
        	} else {
        		couponCount = couponItemsMax;
        		couponMoreFlag = 1;
        	}
        }

        /**
         * Each non-empty section adds a label row, its item rows and one more row when flagged.
         * Example: top image, first section 3 items plus more, second section 2 without more gives
         * 1 + 5 + 3 = 9.
         */
        @Override
        public int getItemCount() {
            // Top image
        	int size = topImageCount;
            if (noticeCount != 0) {
                size = size + noticeCount + 1 + noticeMoreFlag;
            }

            if (couponCount != 0) {
                size = size + couponCount + 1 + couponMoreFlag;
            }
            return size;
        }

        /**
         * Codes: 1 top image, 11 and 12 the first section's label and more row, 21 and 22 the
         * second's, 13 a notice item and 23 a coupon item, the item code chosen by noticeFirst. In
         * the 9-row example: 0 top, 1 label, 2 to 4 items, 5 more, 6 second label, 7 and 8 items.
         * An unmatched position returns 0, which becomes an empty view.
         */
        @Override
        public int getItemViewType(int position) {
            if (topImageCount == 1 && position == 0) {
                return 1;
            }

            if (noticeCount != 0) {
                if (position == topImageCount) {
                	// Notice label
                    return 11;
                } else if (position > topImageCount && position < topImageCount + 1 + noticeCount) {
                    // Notice item
                	if (noticeFirst)
                		return 13;
                	else 
                		return 23;
                } else if (noticeMoreFlag == 1 
                		&& position == topImageCount + 1 + noticeCount) {
                	// Notice more
                    return 12;
                }

                // Second-section offsets start after the first section's label, items and more
                // row; the lower item bound, topImageCount + 2 + ... - 1, equals the label
                // position, so items begin one past it.
                if (couponCount != 0) {
                    if (position == topImageCount + 1 + noticeCount + noticeMoreFlag) {
                    	// Coupon label
                        return 21;

                    } else if (position > topImageCount + 2 + noticeCount + noticeMoreFlag - 1 
                    		&& position < topImageCount + 2 + noticeCount + noticeMoreFlag + couponCount) {
                        // Coupon item
                    	if (noticeFirst)
                    		return 23;
                    	else 
                    		return 13;

                    } else if (couponMoreFlag == 1 
                    		&& position == topImageCount + 2 + noticeCount + noticeMoreFlag + couponCount) {
                    	// Coupon more
                        return 22;
                    }
                }
            } else if (couponCount != 0) {
                // With an empty first section the second section starts right after the top image,
                // at the offsets the first would use.
                if (position == topImageCount) {
                	// Coupon label
                    return 21;

                } else if (position > topImageCount && position < topImageCount + 1 + couponCount) {
                    // Coupon item
                	if (noticeFirst)
                		return 23;
                	else 
                		return 13;

                } else if (couponMoreFlag == 1 && position == topImageCount + 1 + couponCount) {
                	// Coupon more
                    return 22;
                }
            }
            return 0;
        }
        
        /**
         * Fills rows by holder class; top image and empty holders need no binding. Item rows turn
         * the adapter position back into an index into notices or coupons and store the item as
         * the view's tag, which the click listeners read.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	if (!(holder instanceof TopImageViewHolder)) {
	        	if (holder instanceof NoticeLabelViewHolder) {
	                NoticeLabelViewHolder labelHolder = (NoticeLabelViewHolder) holder;
	                labelHolder.textView.setText(noticeText);
	
	            } else if (holder instanceof CouponLabelViewHolder) {
	                CouponLabelViewHolder labelHolder = (CouponLabelViewHolder) holder;
	                labelHolder.textView.setText(couponText);
	
	            } else if (holder instanceof MoreNoticeViewHolder) {
	                MoreNoticeViewHolder noticeMoreTV = (MoreNoticeViewHolder) holder;
	                // More rows show the section title followed by a fixed suffix.
	                noticeMoreTV.textView.setText(noticeText + " 一覧");
	                
	            } else if (holder instanceof MoreCouponViewHolder) {
	                MoreCouponViewHolder couponMoreTV = (MoreCouponViewHolder) holder;
	                couponMoreTV.textView.setText(couponText + " 一覧");
	                
	            } else if (holder instanceof NoticeViewHolder) {
	                // Drops the top image and label rows; if notices sit in the second section
	                // behind a non-empty first one, that section's label, items and more row are
	                // dropped too. Example: top image, 3 coupons plus more in the first section,
	                // position 7 gives 7 - 2 - 5 = 0.
	                position -= topImageCount + 1;
	                if (!noticeFirst && noticeCount != 0) {
	                	position = position - noticeCount - 1 - noticeMoreFlag;
	                }
	                NoticeViewHolder itemHolder = (NoticeViewHolder) holder;
	                // Fields are shown as the code maps them: title as title, formatted url value
	                // as subtitle, subtitle as date, caption as thumbnail URL.
	                itemHolder.titleView.setText(notices.get(position).getTitle());
	                itemHolder.subtitleView.setText(AppUtils.formatDate(notices.get(position).getUrl()));
	                itemHolder.dateView.setText(notices.get(position).getSubtitle());
	                itemHolder.thumbnailView.setImageUrl(notices.get(position).getCaption(), imageLoader);

	                itemHolder.itemView.setTag(notices.get(position));

	            } else if (holder instanceof CouponViewHolder) {
	                position -= topImageCount + 1;
	                // Mirror of the notice case: coupons sit in the second section when
	                // noticeFirst.
	                if (noticeFirst && noticeCount != 0) {
	                	position = position - noticeCount - 1 - noticeMoreFlag;
	                }
	                CouponViewHolder itemHolder = (CouponViewHolder) holder;
	                itemHolder.titleView.setText(coupons.get(position).getTitle());
	                itemHolder.subtitleView.setText(coupons.get(position).getUrl());
	                // The date row formats both the end date and the status value into the
	                // date_limit string.
	                itemHolder.dateView.setText(getString(R.string.date_limit,
	                		AppUtils.formatDate(coupons.get(position).getEndDate()),
	                		AppUtils.formatDate(coupons.get(position).getStatus())));
	                // An empty price shows a fixed unlimited-stock text; any other value goes into
	                // coupon_lot_count1.
	                if(!coupons.get(position).getPrice().equals("")) {
	                	itemHolder.stockView.setText(getString(R.string.coupon_lot_count1, coupons.get(position).getPrice()));
	                } else {
	                	itemHolder.stockView.setText("残り:無制限");
	                }
	                itemHolder.thumbnailView.setImageUrl(coupons.get(position).getCaption(), imageLoader);
	                // The badge image URL is read from the priceTax field.
	                itemHolder.badgeView.setImageUrl(coupons.get(position).getPriceTax(), imageLoader);

	                itemHolder.itemView.setTag(coupons.get(position));
	            }
        	}
        }

        /**
         * Each view type gets its own layout and holder; any other type, including 0, gets a bare
         * empty view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == topImageType) {
            	HomeTopImage topImage = new HomeTopImage(getActivity());
                // Image URLs, auto scroll and interval are fields of the base fragment.
                topImage.setup(imageUrls, autoScroll, mainVisualInterval);
                topImage.setTapListener(new HomeTopImage.OnTapListener() {
                    @Override
                    public void onTap(int index) {
                        // Taps with no matching link are ignored; otherwise the tapped image's
                        // link selects and opens its page.
                        if (linkUrls != null && index < linkUrls.length) {
                            setPageNumber(linkUrls[index]);
                            openGroupFolderPages(linkUrls[index], true, false);
                        }
                    }
                });
                return new TopImageViewHolder(topImage);
            } else if (viewType == 11) {
            	View view = inflater.inflate(R.layout.item_label, viewGroup, false);
        		// Both section labels use the same tag 3 background and text colours.
        		view.setBackgroundColor(AppUtils.parseColorValue(bgColorTag3));
        		((TextView) view.findViewById(R.id.tv1)).setTextColor(AppUtils.parseColorValue(textColorTag3));
        		return new NoticeLabelViewHolder(view);
            } else if (viewType == 21) {
            	View view = inflater.inflate(R.layout.item_label, viewGroup, false);
        		view.setBackgroundColor(AppUtils.parseColorValue(bgColorTag3));
        		((TextView) view.findViewById(R.id.tv1)).setTextColor(AppUtils.parseColorValue(textColorTag3));
        		return new CouponLabelViewHolder(view);
            } else if (viewType == 12) {
            	View view = inflater.inflate(R.layout.item_label_more, viewGroup, false);
                return new MoreNoticeViewHolder(view);
            } else if (viewType == 22) {
            	View view = inflater.inflate(R.layout.item_label_more, viewGroup, false);
                return new MoreCouponViewHolder(view);
            } else if (viewType == 13) {
            	View view = inflater.inflate(R.layout.list_item_notice, viewGroup, false);
                return new NoticeViewHolder(view);
            } else if (viewType == 23) {
            	View view = inflater.inflate(R.layout.list_item_coupon, viewGroup, false);
                return new CouponViewHolder(view);
            } else {
            	return new EmptyViewHolder(new View(getActivity()));
            }
        }

        class TopImageViewHolder extends RecyclerView.ViewHolder {
            public TopImageViewHolder(View itemView) {
                super(itemView);
            }
        }

        class NoticeLabelViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public NoticeLabelViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv1);
            }
        }

        class CouponLabelViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public CouponLabelViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv1);
            }
        }
        
        /**
         * Opens the full list for slot "3", whatever type of page it is.
         */
        class MoreNoticeViewHolder extends RecyclerView.ViewHolder {
        	TextView textView;

            public MoreNoticeViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv1);
                
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	openList(noticePageId, noticeText, noticeShopId);
                    }
                });
            }
        }
        
        /**
         * Opens the full list for slot "4".
         */
        class MoreCouponViewHolder extends RecyclerView.ViewHolder {
        	TextView textView;

            public MoreCouponViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv1);
                
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	openList(couponPageId, couponText, couponShopId);
                    }
                });
            }
        }
        
        /**
         * Starts the activity class named ContentActivity with the page title and id; shop coupon
         * and shop notice pages also get notification extras with the shop id and a shop_category
         * landing type.
         */
        public void openList(String pageId, String title, String shopId) {
        	Intent intent;
        	Bundle bundle = new Bundle();
        	if (pageId.equals(ApiConstants.ScreenId.SHOP_COUPON.getCode()) || 
    				pageId.equals(ApiConstants.ScreenId.SHOP_NOTICE.getCode())) {
            	bundle.putString("pageTitle", title);
            	bundle.putString("pageId", pageId);

            	bundle.putString("notificationPageTitle", title);
            	bundle.putString("notificationPageId", pageId);

            	bundle.putString("notificationShopId", shopId);
            	bundle.putString("notificationLandingType",
            			"shop_category");
            	
            	intent = new Intent();
            	intent.putExtras(bundle);
        	} else {
        		bundle.putString("pageTitle", title);
            	bundle.putString("pageId", pageId);
            	intent = new Intent();
            	intent.putExtras(bundle);
        	}
            
            // The target class is resolved by name at runtime through AppUtils.loadClassByName.
            intent.setClass(getActivity(), AppUtils.loadClassByName(getActivity(), "ContentActivity"));
            startActivity(intent);
        }

        class NoticeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView dateView;
            NetworkImageView thumbnailView;

            public NoticeViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv1);
                subtitleView = (TextView) itemView.findViewById(R.id.tv2);
                dateView = (TextView) itemView.findViewById(R.id.tv3);
                thumbnailView = (NetworkImageView) itemView.findViewById(R.id.iv1);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the item stored by onBindViewHolder for this row.
                        ACListItem item = (ACListItem) view.getTag();

                        Bundle bundle = new Bundle();
                        bundle.putString("pageTitle", item.getTitle());
                        // Notice items come from slot "3" when noticeFirst and from slot "4"
                        // otherwise, so the page id follows the same choice.
                        bundle.putString("pageId", noticeFirst ? noticePageId : couponPageId);

                        bundle.putString("notificationPageTitle", item.getTitle());
                        bundle.putString("notificationPageId", noticeFirst ? noticePageId : couponPageId);

                        // Item id
                        bundle.putString("notificationItemId", item.getCode());

                        // List item object
                        bundle.putParcelable("listItem", item);

						bundle.putString(
								"notificationLandingType",
								"item_detail");

						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(getActivity(), AppUtils
								.loadClassByName(getActivity(),
										"ContentActivity"));
						startActivity(intent);
                            
                    }
                });
            }
        }
        
        class CouponViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView dateView;
            NetworkImageView thumbnailView;
            TextView stockView;
            NetworkImageView badgeView;

            public CouponViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv1);
                subtitleView = (TextView) itemView.findViewById(R.id.tv2);
                dateView = (TextView) itemView.findViewById(R.id.tv3);
                stockView = (TextView) itemView.findViewById(R.id.tv4);
                thumbnailView = (NetworkImageView) itemView.findViewById(R.id.iv1);
                badgeView = (NetworkImageView) itemView.findViewById(R.id.badgeNIV);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ACListItem item = (ACListItem) view.getTag();

                        // The slot holding coupons: "4" when noticeFirst, else "3"; the shop id
                        // added below comes from the same slot.
                        String pageId = noticeFirst ? couponPageId : noticePageId;

                        Bundle bundle = new Bundle();
                        bundle.putString("pageTitle", item.getTitle());
                        bundle.putString("pageId", pageId);

                        bundle.putString("notificationPageTitle", item.getTitle());
                        bundle.putString("notificationPageId", pageId);

                        // Item id
                        bundle.putString("notificationItemId", item.getCode());
                        
                        // Only shop coupon pages carry a shop id extra.
                        if (pageId.equals(ApiConstants.ScreenId.SHOP_COUPON.getCode())) {
    						bundle.putString(
    								"notificationShopId",
    								noticeFirst ? couponShopId : noticeShopId);
    					}
                        
                        // List item object
                        bundle.putParcelable("listItem", item);
                        
                        bundle.putString("notificationLandingType",
                                "item_detail");

                        // Tells the detail screen the use type from the last coupon reply or cache
                        // restore.
                        bundle.putString("couponUseType", couponUseType);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), AppUtils
                                .loadClassByName(getActivity(),
                                        "ContentActivity"));
                        startActivity(intent);
                    }
                });
            }
        }
        
        /**
         * Holder for view type 0, with a plain view.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
	
    /**
     * Calls the base fragment's openTopOrSection and the host's onFragmentStart (the host must be
     * a MenuActivity), then loads each configured slot; with no slot configured it only hides the
     * splash, since no reply will arrive to do so.
     */
    @Override
	public void onStart() {
		
		super.onStart();
		openTopOrSection();
		((MenuActivity) getActivity()).onFragmentStart();
		if ((noticePageId != null && !noticePageId.equals(""))
				||
				(couponPageId != null && !couponPageId.equals(""))
				) {
			// Each slot loads on its own, so a missing page id in one slot still lets the other
			// section load.
			if (noticePageId != null && !noticePageId.equals("")) {
				loadList(noticePageId, noticeShopId);
			}
			if (couponPageId != null && !couponPageId.equals("")) {
				loadList(couponPageId, couponShopId);
			}
		}else{
			splashView.setVisibility(View.GONE);
		}
		

	}

    /**
     * Calls the base fragment's reloadSectionBackground when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        reloadSectionBackground();
    }    
    
}
