/*
 * Describes one layout element as public int and string fields that callers read and write
 * directly. parseViewEntryToViewProp fills this entry from another one: it passes x, y, w and h
 * through AndroidUtility.dip2px with the scan factor and copies every other field unchanged. It
 * then returns this so the call can be chained.
 */
package com.galtenex.plus.model.bean;

import android.content.Context;
import android.util.Log;

import com.galtenex.utils.AndroidUtility;

public class ViewEntry {
	public int x;
	public int y;
	public int w;

	public int h;
	public int type;

	public String fontSize;
	public String img;

	public int align;
	public int b;
	public int bgB;
	public int bgColorEnable;
	public int bgG;
	public int bgR;
	public int enable;
	public int fontStyle;

	public int g;
	public String key;
	public int r;
	public String value;

	public ViewEntry() {
	}

	/**
	 * Copies the properties of obj into this entry, scaling position and size from dip to px.
	 */
	public ViewEntry parseViewEntryToViewProp(Context context, double scan, ViewEntry obj) {
		// Logs the scan factor at error level on every call.
		Log.e("ViewEntry", "" + scan);
		this.x = dip2px("" + obj.x, context, scan);
		this.y = dip2px("" + obj.y, context, scan);
		this.w = dip2px("" + obj.w, context, scan);
		this.h = dip2px("" + obj.h, context, scan);

		this.type = obj.type;
		this.value = obj.value;
		this.fontSize = obj.fontSize;

		this.align = obj.align;
		this.b = obj.b;
		this.bgB = obj.bgB;
		this.bgColorEnable = obj.bgColorEnable;
		this.bgG = obj.bgG;
		this.bgR = obj.bgR;
		this.enable = obj.enable;
		this.fontStyle = obj.fontStyle;
		this.g = obj.g;
		this.img = obj.img;
		this.key = obj.key;
		this.r = obj.r;

		return this;
	}

	/**
	 * The int values are turned into strings before this call because AndroidUtility.dip2px is
	 * called here with a String argument.
	 */
	public int dip2px(String in, Context context, double scan) {
		return AndroidUtility.dip2px(context, in, scan);
	}
}
