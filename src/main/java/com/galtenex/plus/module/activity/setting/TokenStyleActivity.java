/*
 * Lets the user choose between a list and a square display for one card, whose id arrives in the
 * launching Intent's "id" extra. onCreate reads column14 of that card's Cards row through
 * SqlcipherDBOp and checks the list row when the value is "1" and the square row otherwise.
 * Clicking a row moves the check mark and writes "1" or "0" back to column14 for the same id.
 */
package com.galtenex.plus.module.activity.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.widget.NavigationBar;

public class TokenStyleActivity extends BaseActivity implements View.OnClickListener{
	
	Context mContext;
	
	private NavigationBar mNavigationBar;
	
	private RelativeLayout layout_list;
	private RelativeLayout layout_square;
	
	private ImageView iv_list;
	private ImageView iv_square;

	
	private final int Click_layout_list_Tab = 1;
	private final int Click_layout_square_Tab = 2;
	
	private String	mID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_viewstyle);
		mContext = this;

		// Key for both the query and the updates; String.valueOf turns a missing extra into the
		// text "null", which is then matched as a literal.
		mID = getIntent().getStringExtra("id");	
		
		setHead();
		initUI();
		
		// Clears both marks before one is set below.
		clearUI();
		
		String column14 = getCardShowType();
		// Anything but "1" selects square, including the empty string returned when no row matches
		// or the query fails.
		if("1".equals(column14))
			iv_list.setBackgroundResource(R.drawable.ic_check);
		else
			iv_square.setBackgroundResource(R.drawable.ic_check);
	}
	
	void setHead(){

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);

		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getResources().getString(R.string.TITLE_TOKEN_STYLE));

		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {

				switch (which) {
				case 0:
					finish();
					break;
				default:
					break;
				}
			}
		};

		mNavigationBar.setNavigationBarListener(nbl);
	}	

	void initUI(){

		layout_list = (RelativeLayout) this.findViewById(R.id.layout_list);
		layout_list.setTag(Click_layout_list_Tab);
		layout_list.setOnClickListener(this);
		
		layout_square = (RelativeLayout) this.findViewById(R.id.layout_square);
		layout_square.setTag(Click_layout_square_Tab);
		layout_square.setOnClickListener(this);
		
		iv_list = (ImageView) this.findViewById(R.id.iv_list);
		iv_square = (ImageView) this.findViewById(R.id.iv_square);
	}	
	
	/**
	 * Returns column14 of the card row as text, or an empty string when no row matches or an
	 * exception is thrown; the finally block closes the cursor on both paths.
	 */
	public String getCardShowType(){
		SqlcipherDBOp db = SqlcipherDBOp.getInstance(TokenStyleActivity.this);

		String sql = "";
		String result = "";
		Cursor c = null;
		try{
			sql = "select column14 from Cards where column0 = ?";
			c = db.query(sql, new String[] { String.valueOf(mID) });
				
			// the last matching row wins
			while(c.moveToNext()){
				// Concatenating with "" turns a null column value into the text "null", which
				// onCreate treats as square.
				result = "" + c.getString(c.getColumnIndex("column14"));
			}		
				
		}catch(Exception e){
			e.printStackTrace();
			return result;
		}finally{
			if(c != null)
				c.close();
		}
		return result;
	}
	
	void clearUI(){
		iv_list.setBackgroundDrawable(null);
		iv_square.setBackgroundDrawable(null);
	}

	@Override
	public void onClick(View v) {
		// Tag values come from initUI: Click_layout_list_Tab is 1 and Click_layout_square_Tab is
		// 2.
		int tag = (Integer) v.getTag();
		clearUI();	
		SqlcipherDBOp db = SqlcipherDBOp.getInstance(TokenStyleActivity.this);
		ContentValues cv = new ContentValues();

		switch (tag) {
		case Click_layout_list_Tab:
			iv_list.setBackgroundResource(R.drawable.ic_check);
			
			// The list style is stored as "1", the value onCreate compares against.
			cv.put("column14", "1");
			db.update("Cards", cv, "column0=?", new String[] { String.valueOf(mID) });
			
			break;
			
		case Click_layout_square_Tab:
			iv_square.setBackgroundResource(R.drawable.ic_check);		
			
			cv.put("column14", "0");
			db.update("Cards", cv, "column0=?", new String[] { String.valueOf(mID) });
			
			break;

		default:
			break;
		}	
	}
}
