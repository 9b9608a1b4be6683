/*
 * A ListView that shows at most one footer, either a loading row or a retry row with a button, and
 * asks a LoadMoreListener for more data. Scrolling to the last row while the loading footer is
 * attached calls onLoadMore. The caller switches the footer to RETRY on failure or NONE when done
 * through setFootviewType. Tapping retry switches back to loading and requests again.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.ralravex.appcapsule.sdk.AppResources;

public class ACListView extends ListView implements View.OnClickListener,
		AbsListView.OnScrollListener {

	public static enum FooterState {
		LOADING, RETRY, NONE
	};

	private LoadMoreListener loadListener = null;

	private LinearLayout loadingFooter;
	private LinearLayout retryFooter;
	/**
	 * The footer currently attached, or null when none is; its tag holds the FooterState it was
	 * added for.
	 */
	private View currentFooter;

	public ACListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ACListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ACListView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		loadingFooter = (LinearLayout) LayoutInflater.from(context).inflate(
				AppResources.LayoutRes.item_list_foot_loading, null);

		retryFooter = (LinearLayout) LayoutInflater.from(context).inflate(
				AppResources.LayoutRes.item_list_foot_retry, null);
		Button btRetry = (Button) retryFooter.findViewById(AppResources.IdRes.btnReLoad);
		btRetry.setOnClickListener(this);

		// Starting in LOADING means scrolling to the end requests data as soon as a listener is
		// set.
		setFootviewType(FooterState.LOADING);

		setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.IdRes.btnReLoad) {
			setFootviewType(FooterState.LOADING);
			if (loadListener != null) {
				loadListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalCount) {
		// totalCount includes the footer, so one data row plus the loading footer makes 2 and
		// passes this check.
		if (totalCount < 2) {
			return;
		}
		// 判断是否滚动到底部
		boolean scrollEnd = false;
		// With first 5, visible 6 and total 11, 5+6 reaches 11 and counts as the end. onScroll can
		// fire repeatedly while the end stays visible, so onLoadMore may be called more than once.
		if (firstVisibleItem + visibleItemCount >= totalCount) {
			scrollEnd = true;
		}

		if (scrollEnd) {
			// 加载更多
			if (loadListener != null && currentFooter == loadingFooter) {
				loadListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void setFootviewType(FooterState loading) {
		// Repeating the current state is a no-op. NONE is never stored as a tag, because
		// currentFooter becomes null before the tag would be set.
		if (currentFooter != null && currentFooter.getTag() == loading)
			return;
		if (currentFooter != null)
			removeFooterView(currentFooter);
		switch (loading) {
		case LOADING:
			currentFooter = loadingFooter;
			break;
		case RETRY:
			currentFooter = retryFooter;
			break;
		case NONE:
			currentFooter = null;
			return;
		}
		// The tag is set after adding, so the next call can compare against this state.
		addFooterView(currentFooter, null, true);
		currentFooter.setTag(loading);
	}

	public void setLoadNotification(LoadMoreListener loadMoreListener) {
		this.loadListener = loadMoreListener;
	}

	public interface LoadMoreListener {
		public void onLoadMore();
	}
}
