package listeners;

import android.widget.AbsListView;

import com.galtenex.plus.widget.ListOtpView;

/**
 * The token list's scroll listener: the rows' codes (ListOtpView) stop refreshing while the list
 * scrolls and refresh again once it rests.
 */
public class TokenScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ListOtpView.isNeedRefresh = scrollState == SCROLL_STATE_IDLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
