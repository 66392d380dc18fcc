/*
 * Toast that shows one message in the app's toast layout, placed at the bottom center just above
 * TokenFragmentActivity.layout_bottom.
 */
package com.galtenex.plus.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.module.fragment.tokeninfo.TokenFragmentActivity;

public class RedToast extends Toast {
	TextView messageText;
	LinearLayout vc_qr_scan;
	public RedToast(Context context, String msg) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.toast, null);
		// The virtual_card layout is inflated only so its vc_qr_scan row can be measured; it is
		// never shown.
		View v2 = LayoutInflater.from(context).inflate(R.layout.virtual_card, null);
		messageText = (TextView) v.findViewById(R.id.msg);
		vc_qr_scan = (LinearLayout) v2.findViewById(R.id.vc_qr_scan);
		messageText.setText(msg);
		setView(v);

		int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED );
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED );
		vc_qr_scan.measure( w, h);
		// layout_bottom is a static view of TokenFragmentActivity and must be set before a
		// RedToast is built. Measuring it unconstrained gives its natural height, and the toast
		// sits that height plus 10 px above the bottom edge.
		TokenFragmentActivity.layout_bottom.measure( w , h);
		setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, TokenFragmentActivity.layout_bottom.getMeasuredHeight()+10);
	}

	@Override
	public void show() {
		setDuration(Toast.LENGTH_SHORT);//设置显示时间，好像只能有两个值 LENGTH_SHORT LENGTH_LONG
		super.show();//显示
	}

	public void show(int time) {
		// time goes straight to setDuration, unlike show(), which always uses LENGTH_SHORT.
		setDuration(time);//设置显示时间，好像只能有两个值 LENGTH_SHORT LENGTH_LONG
		super.show();//显示
	}
	
	public void setText(String txt) {
		messageText.setText(txt);
	}
}
