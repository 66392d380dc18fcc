/*
 * Draws a ring-shaped progress indicator. onDraw paints a full background circle and then an arc
 * that starts at startProgress and sweeps progress degrees, with both inset 10 dp from the view
 * edges. Colours, stroke width, start angle and sweep come from XML attributes in the two-argument
 * constructor or from the setters, and each setter invalidates so the next onDraw uses the new
 * value. The Paint is built once in init, after the attributes are read, so its stroke width and
 * cap match the values at construction.
 */
package com.galtenex.plus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtenex.SWIFTToken.R;

@SuppressLint("DrawAllocation")
public class CircleProgressBar extends View {

	/**
	 * Angles are in degrees as Canvas.drawArc takes them: 0 points to 3 o'clock and positive
	 * values run clockwise.
	 */
	float startProgress = 0;// 开始时的角度
	float progress = 0;// 单次进度显示角
	float progressWidth = 4;// 进度条宽度
	int progressColor = 0x78181D;// 进度条颜色
	int backgroudColor = 0xD1C9C9;// 进度条背景颜色
	/**
	 * When true, a sweep of more than 300 degrees switches the arc to a fixed warning colour
	 * instead of progressColor.
	 */
	boolean showCloseEnd = false; // 是否显示关闭色
	Paint paint;
	boolean progressRound = false;// 进度条封闭端是否为圆角

	public CircleProgressBar(Context context) {
		super(context);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Most reads pass the current field as their default, so an omitted attribute keeps the
		// declared value; backgroudColor instead defaults to progressColor's declared value.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
		progressWidth = typeArray.getDimension(R.styleable.CircleProgress_progressWidth, progressWidth);
		progress = typeArray.getFloat(R.styleable.CircleProgress_progress, progress);
		backgroudColor = typeArray.getColor(R.styleable.CircleProgress_backgroudColor, progressColor);
		progressColor = typeArray.getColor(R.styleable.CircleProgress_progressColor, progressColor);
		startProgress = typeArray.getFloat(R.styleable.CircleProgress_startProgress, startProgress);
		showCloseEnd = typeArray.getBoolean(R.styleable.CircleProgress_showCloseEnd, showCloseEnd);
		progressRound = typeArray.getBoolean(R.styleable.CircleProgress_progressRound, progressRound);
		// recycle hands the TypedArray back to the framework, so it must come after the last read.
		typeArray.recycle();
		init();
	}

	/**
	 * This constructor reads no attributes, so every field keeps its declared default.
	 */
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// 不处理触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false consumes no touch, so touch events go on to the parent.
		return false;
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(progressWidth);
		// A round cap only shows at the two ends of the progress arc, because the background
		// circle is closed and has no visible ends.
		if (progressRound) {
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

	}

	/**
	 * Converts dp to pixels, rounding to the nearest value: 10 dp at density 1.5 gives 15 + 0.5 =
	 * 15.5, which is truncated to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		float width = getWidth();
		float height = getHeight();
		// For a 200×200 px view at density 2 the inset is 20 px, so both arcs use the square from
		// 20 to 180. The stroke straddles that path, and the inset keeps it inside the view.
		float pading = dip2px(getContext(), 10);
		paint.setColor(backgroudColor);
		canvas.drawArc(new RectF(0 + pading, 0 + pading, width - pading, height - pading), 0, 360, false, paint);// 画出底圆
		if (showCloseEnd) {
			// If progressColor already equals the warning colour, plain red is used so that the
			// colour still changes near the end.
			if (progress > 300) {
				paint.setColor(Color.parseColor("#A80818"));
				if (progressColor == Color.parseColor("#A80818")) {
					paint.setColor(Color.RED);
				}
			} else {
				paint.setColor(progressColor);
			}

		} else {
			paint.setColor(progressColor);
		}
		canvas.drawArc(new RectF(0 + pading, 0 + pading, width - pading, height - pading), startProgress, progress,
				false, paint);
		super.onDraw(canvas);
	}

	/**
	 * 设置进度并刷新界面
	 */
	public void setProgress(float progress) {
		// The value is a sweep in degrees, not a percentage, so 360 draws a full ring.
		this.progress = progress;
		invalidate();
	}

	public void setStartProgress(float start) {
		this.startProgress = start;
		invalidate();
	}

	public void setProgressWidth(float progressWidth) {
		this.progressWidth = progressWidth;
		invalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		invalidate();
	}

	public void setProgressBackgroudColor(int backgroudColor) {
		this.backgroudColor = backgroudColor;
		invalidate();
	}
}
