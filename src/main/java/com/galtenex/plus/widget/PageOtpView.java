/*
 * Shows a time-based one-time password with a circular countdown ring that fills once per period.
 * startWrok stores the token's parameter map and type, reads the period, and posts UpdateTask on
 * the handler. Each run of the task recomputes the ring angle from the wall clock, regenerates the
 * OTP through YESsafeTokenSDK, and reschedules itself every 150 ms. The chain ends when stopWork
 * removes the pending task, when the view detaches (isRun false), or when the hosting
 * TokenFragmentActivity no longer reports isCreate(). Reattaching restarts it from the saved map.
 */
package com.galtenex.plus.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.YESsafeTokenSDK;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.fragment.tokeninfo.TokenFragmentActivity;
import com.galtenex.utils.AndroidUtility;

import java.util.Calendar;
import java.util.Map;

/** 
* @ClassName: PageOtpView 
* @Description: 显示的倒计时otp圆圈控件
*/ 
public class PageOtpView extends LinearLayout{
	private Context context ; 
	private TextView otpTxt ; 
	private float progress ; 
	private float beforeProgress = -1 ;
	private CircleProgressBar progressBar ;  
	private String otp ; 
	private float second ; 
	private short period ; 
	private float millSecond ; 
	private Calendar calendar ;
	/**
	 * Token parameters from startWrok. They are kept so onAttachedToWindow can restart the refresh
	 * and getOtp can read "column4" and "keyIter".
	 */
	private Map<String, Object> map = null ;  
	private int type ; 
	
	Handler handler = null;//handler 
	
	Handler mainHandler = null ;//主线程handler  
    public UpdateTask updateTask = new UpdateTask(); 
    
    /**
     * Static, so it pauses or resumes OTP and ring updates for every PageOtpView at once; the task
     * keeps rescheduling itself while it is false.
     */
    public static boolean isNeedRefresh = true ;
    
    
    /**
     * Cleared on detach so UpdateTask stops reposting itself after its current run.
     */
    public boolean isRun = true ;
    
	public PageOtpView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * 定时刷新otp和进度圆圈
	 */
	class UpdateTask implements Runnable {

		@Override
		public void run() {
				update();
				if (isRun) {
					// Rescheduling happens only for a TokenFragmentActivity host that still
					// reports isCreate(); any other context gets a single update per startWrok.
					if(context instanceof TokenFragmentActivity){
						if(((TokenFragmentActivity)context).isCreate()) {
							handler.postDelayed(this, 150);
						}
					}
				}
		}
	}
	
	
  public PageOtpView(Context context, AttributeSet attrs) {
	      super(context, attrs);
	      init(context);
   }
  
  
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (updateTask != null) {
			this.stopWork();
		}
		isRun =false ; 
	}
   

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again after a detach: the refresh onDetachedFromWindow stopped starts again
		isRun = true;
		if (map != null) {
			startWrok(map, type);
		}
	}

	@Override
	protected void attachViewToParent(View child, int index,
			android.view.ViewGroup.LayoutParams params) {
		super.attachViewToParent(child, index, params);
	}

	

	public PageOtpView(Context context, AttributeSet attrs, int defStyle) {
	      super(context, attrs, defStyle);
	      init(context);
   }
	
   private void init(Context context){
	  
	  // Falls back to the activity's handler when the view has no handler of its own, as during
	  // construction before it is attached. With neither handler, startWrok and stopWork do
	  // nothing.
	  handler = getHandler();
	  if(handler==null){
		  if(context instanceof TokenFragmentActivity){
			  handler = ((TokenFragmentActivity)context).getmHandler();
		  }
	  }
	  
	  this.context = context ;
	  View view = inflate(context, R.layout.is_page_otplayout,null);
	  progressBar = (CircleProgressBar) view.findViewById(R.id.progress);
	  otpTxt = (TextView) view.findViewById(R.id.otptxt);
	  addView(view); 
   }
   
   public void startWrok(Map<String, Object> map ,int type ){
	    this.type = type ;
	    this.map = map ; 
	    // Without "totp_time_interval" nothing is scheduled. A value that is not a short throws
	    // NumberFormatException from parseShort, which sits outside the try.
	    if(this.map.get("totp_time_interval")!=null){
	        this.period = Short.parseShort(this.map.get("totp_time_interval")+"") ; 
		    if(null!=this.handler){ 
			   try {  
					// a repeated startWrok (each onResume) replaces the pending refresh, so one
					// chain runs
					handler.removeCallbacks(updateTask);
					handler.post(updateTask); 
			   } catch (Exception e) {
					e.printStackTrace();
			  }
		    }
	    }	 
   }
   
   public void stopWork(){ 
	   try {
		    if(null!=this.handler){
		       handler.removeCallbacks(updateTask);
		    }
	} catch (Exception e) {
		e.printStackTrace();
	}
   }
   

  private synchronized void update(){
	   if(isNeedRefresh){
		// Computes the angle in degrees within the current period from the clock's seconds and
		// milliseconds. Example: period 30 at 45.500 s gives second 15 after the loop, so progress
		// is 15*360/30 + (500*360/30)/1000 = 180 + 6 = 186.
		calendar = Calendar.getInstance();
		second = calendar.get(Calendar.SECOND);
		millSecond = calendar.get(Calendar.MILLISECOND);
		while(second>=period){
			second = second - period ; 
		}
		progress = (second*360)/period + ((millSecond*360)/period)/1000 ;
		// Within 5 degrees of the end the ring is drawn full, so the last ticks of a period show a
		// closed circle.
		if(Math.abs(progress-360)<=5){
			progress = 360 ; 
		}
				otp = getOtp();
				if(otp!=null){
					otpTxt.setText(otp);
					progressBar.setProgress(progress);
				}
	   }
  }
  
  
  
  private String getOtp(){
	  // Returns "" when no map is set. If the SDK call throws, the previous OTP held in the field
	  // is returned again.
	  String otp = "";
	  if(map != null){
		  try {
			  this.otp = YESsafeTokenSDK.generateOTPByEncryptSeed(
					  map.get("column4") + "",
					  AndroidUtility.getKey(context),
					  AndroidUtility.getAndroidId(context),
					  Integer.parseInt(map.get("keyIter") +""),
					  Constants.AES256, "", "TOTP", type, false
			  );
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  otp = this.otp ;
	  }
	  return otp;
  }
  
  public void setTextColor(int color) {
		if (otpTxt != null) {
			otpTxt.setTextColor(color);
		}
  }
  
  public void setTextSize(float fontSize){
	  if (otpTxt != null) {
		  otpTxt.setTextSize(fontSize);
	}
  }
  
  /**
   * 调整进度条的宽度
   * @param width 单位dp
   */
  public void setProgressWidth(int width){
	  if(progressBar!=null){
		  progressBar.setProgressWidth(CircleProgressBar.dip2px(context, width));
	  }
  }
}
