/*
 * Shows the About screen: a header whose button 0 closes the screen, the app version name, a
 * contact row and an email row. The contact and email rows hold clickable spans whose listeners
 * open a web page through ACTION_VIEW intents. onCreate builds the header, version and contact
 * rows once. onResume rebuilds the email row on every resume: it uses automatic linking when the
 * default locale's language is English, and a hand-built span otherwise.
 */
package com.galtenex.plus.module.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.utils.ToolUtils;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.NavigationBar.NavigationBarListener;

import java.util.Locale;

import com.galtenex.SWIFTToken.R;

public class AboutActivity extends BaseActivity {
	Context mContext;
	private NavigationBar mNavigationBar;
	TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_about);
		mContext = this;
		setHead();
		initUI();
	}

	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(com.galtenex.SWIFTToken.R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(com.galtenex.SWIFTToken.R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getString(com.galtenex.SWIFTToken.R.string.TITLE_ABOUT));
		NavigationBarListener nbl = new NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Only button index 0 finishes the screen; other indices do nothing here.
				if (which == 0) {
					finish();
				}
			}
		};
		mNavigationBar.setNavigationBarListener(nbl);
	}

	void initUI() {
		tv_version = (TextView) findViewById(com.galtenex.SWIFTToken.R.id.tv_version);
		String versionname = ToolUtils.getAppVersionName(getApplicationContext());
		tv_version.setText(versionname);
		TextView contact = (TextView) findViewById(com.galtenex.SWIFTToken.R.id.contact);
		contact.setText(getClickableSpan());
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
		// link would be inert.
		contact.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	 private SpannableString getClickableSpan() {
         SpannableString spanableInfo = new SpannableString(
                 getString(com.galtenex.SWIFTToken.R.string.contact));
         // The text is read again from the same resource, so offsets found in this copy line up
         // with spanableInfo.
         final String contact = getString(com.galtenex.SWIFTToken.R.string.contact);
         OnClickListener l = new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Uri uri;
                     Intent intent;
                     // The page opened follows the text: if the second terms address is absent
                     // from the string, the first one is opened.
                     if (contact.indexOf("www.vendor-b.example/tou") == -1) {
                 		uri = Uri.parse("http://www.vendor-a.example/tou");
         		         intent = new Intent(Intent.ACTION_VIEW, uri);
         		        startActivity(intent);
             		} else {
             			uri = Uri.parse("http://www.vendor-b.example/tou");
                     	intent = new Intent(Intent.ACTION_VIEW, uri);
                     	AboutActivity.this.startActivity(intent);
             		}
                 }
         };
         // The span covers the second address when the string contains it and falls back to the
         // first otherwise. For example, a 24-character address starting at index 7 gives the span
         // 7 to 31, with the end exclusive.
         int start = contact.indexOf("www.vendor-b.example/tou");
         int end = start + "www.vendor-b.example/tou".length();
         if (start == -1) {
        	 start = contact.indexOf("www.vendor-a.example/tou");
             end = start + "www.vendor-a.example/tou".length();
		}
         spanableInfo.setSpan(new Clickable(l), start, end,
                 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         return spanableInfo;
	 }

	/**
	 * Builds the email row's span; onResume calls it only when the locale language is not English.
	 */
	private CharSequence getEmailClickableSpan() {
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.vendor-b.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AboutActivity.this.startActivity(intent);
			}
		};

		SpannableString spanableInfo = new SpannableString(
				getString(com.galtenex.SWIFTToken.R.string.email));
		// The offset comes from a fresh read of the same string resource, so it matches the
		// spannable's text.
		int start = getString(com.galtenex.SWIFTToken.R.string.email).indexOf("www.vendor-b.example");
		int end = start + "www.vendor-b.example".length();
		spanableInfo.setSpan(new Clickable(l), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the email row follows the current locale language.
		if ("en".equals(Locale.getDefault().getLanguage())) {
			TextView email = (TextView) findViewById(com.galtenex.SWIFTToken.R.id.email);
			email.setAutoLinkMask(Linkify.ALL);
			email.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			TextView email = (TextView) findViewById(com.galtenex.SWIFTToken.R.id.email);
			email.setText(getEmailClickableSpan());
			email.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
