/*
 * Lets the user choose list or grid presentation. The choice is stored as the integer
 * "list_or_grid" in the private "client_preferences" file, with 0 for list and 1 for grid.
 * onCreate reads the saved value and places a check mark on the matching row. Each row tap clears
 * both marks, checks the tapped row and writes the new value at once. The rows are told apart by
 * the Integer tags set in initUI.
 */
package com.galtenex.plus.module.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.NavigationBar.NavigationBarListener;

@SuppressWarnings("deprecation")
public class ListStyleActivity extends BaseActivity implements OnClickListener {
	Context mContext;
	private NavigationBar mNavigationBar;
	private RelativeLayout layout_list;
	private RelativeLayout layout_square;
	private ImageView iv_list;
	private ImageView iv_square;
	private final int Click_layout_list_Tab = 1;
	private final int Click_layout_square_Tab = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_liststyle);
		mContext = this;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		// The default is 1, so when nothing has been saved, or the value is anything but 0, the
		// grid row is shown checked.
		int type = sharedPrefs.getInt("list_or_grid", 1);
		setHead();
		// initUI must run before clearUI and the check-mark lines, because it assigns iv_list and
		// iv_square.
		initUI();
		clearUI();
		if (type == 0) {
			iv_list.setBackgroundResource(R.drawable.ic_check);
		} else {
			iv_square.setBackgroundResource(R.drawable.ic_check);
		}

	}

	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getResources().getString(
				R.string.TITLE_LIST_STYLE));
		NavigationBarListener nbl = new NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		};
		mNavigationBar.setNavigationBarListener(nbl);
	}

	void initUI() {
		layout_list = (RelativeLayout) findViewById(R.id.layout_list);
		layout_list.setTag(Click_layout_list_Tab);
		layout_list.setOnClickListener(this);
		layout_square = (RelativeLayout) findViewById(R.id.layout_square);
		layout_square.setTag(Click_layout_square_Tab);
		layout_square.setOnClickListener(this);
		iv_list = (ImageView) findViewById(R.id.iv_list);
		iv_square = (ImageView) findViewById(R.id.iv_square);
	}

	void clearUI() {
		// A null background removes the check mark; setBackgroundDrawable is deprecated, which is
		// why the class suppresses deprecation warnings.
		iv_list.setBackgroundDrawable(null);
		iv_square.setBackgroundDrawable(null);
	}

	@Override
	public void onClick(View v) {
		int tag=(((Integer) v.getTag()).intValue());
		// Clearing first leaves exactly one mark after either case below.
		clearUI();
		switch (tag) {
		case Click_layout_list_Tab:
			iv_list.setBackgroundResource(R.drawable.ic_check);

			SharedPreferences sharedPrefs = getSharedPreferences(
					"client_preferences", Context.MODE_PRIVATE);
			Editor edit = sharedPrefs.edit();
			// 0 = list style
			edit.putInt("list_or_grid", 0);
			// commit writes synchronously before the click handler returns, so the next onCreate
			// reads the new value.
			edit.commit();

			break;
		case Click_layout_square_Tab:

			iv_square.setBackgroundResource(R.drawable.ic_check);

			SharedPreferences sharedPrefs1 = getSharedPreferences(
					"client_preferences", Context.MODE_PRIVATE);
			Editor edit1 = sharedPrefs1.edit();
			// 1 = grid style
			edit1.putInt("list_or_grid", 1);
			// Same write as the list case, with the grid value.
			edit1.commit();

			break;

		}

	}
}
