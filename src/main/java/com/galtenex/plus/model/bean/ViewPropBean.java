/*
 * Turns one layout item, either a JSONItem or a CompanyBean, into view properties ready for
 * drawing. Position and size pass through AndroidUtility.dip2px with the given scale factor.
 * Colour strings are parsed into int colours, and text fields are copied across. Both parse
 * methods fill this same instance and return it, so a call can be chained or assigned directly.
 */
package com.galtenex.plus.model.bean;

import android.content.Context;
import android.graphics.Color;

import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.bean.CompanyBean;
import com.galtenex.vccard.bean.JSONItem;
import com.galtenex.vccard.utils.StringUtils;

public class ViewPropBean {
	public String type;
	public int x;
	public int y;
	public int w;
	public int h;
	public int fontColor;
	public int color;
	public String values;
	public String fontsize;
	public String template;
	public String title;

	public ViewPropBean parseJSONItemToViewProp(Context context, double scan, JSONItem jsonItem) {
		this.type = jsonItem.getType();
		this.x = dip2px(jsonItem.getX(), context, scan);
		this.y = dip2px(jsonItem.getY(), context, scan);
		this.w = dip2px(jsonItem.getW(), context, scan);
		this.h = dip2px(jsonItem.getH(), context, scan);
		this.values = jsonItem.getValue();
		this.fontsize = jsonItem.getFontSize();
		// Only the JSONItem path shrinks the font size: "14" becomes "13.0". A value that is not
		// numeric throws NumberFormatException.
		if (fontsize!=null && !"".equals(fontsize)) {
			this.fontsize = ""+(Double.parseDouble(this.fontsize)-1.0);
		}
		this.template = jsonItem.getTemplate();
		if(!StringUtils.isEmpty(jsonItem.getFontColor())){
			// Any '#' is stripped and one is put back, so "ff0000" and "#ff0000" both parse. An
			// empty colour leaves the field as it was, which is 0 on a new bean. A string
			// Color.parseColor cannot read throws IllegalArgumentException.
			this.fontColor = Color.parseColor("#" + jsonItem.getFontColor().replaceAll("#", ""));
		}
		if(!StringUtils.isEmpty(jsonItem.getColor())){
			this.color = Color.parseColor("#" + jsonItem.getColor().replaceAll("#", ""));
		}
		// The title is only overwritten when it is non-empty, so a reused bean keeps its earlier
		// title.
		if(!StringUtils.isEmpty(jsonItem.getTitle())){
			this.title = jsonItem.getTitle();
		}
		
		return this;
	}
	
	public ViewPropBean parseJSONItemToViewProp(Context context, double scan, CompanyBean jsonItem) {
		this.type = jsonItem.getType();
		this.x = dip2px(jsonItem.getX(), context, scan);
		this.y = dip2px(jsonItem.getY(), context, scan);
		this.w = dip2px(jsonItem.getW(), context, scan);
		this.h = dip2px(jsonItem.getH(), context, scan);
		this.values = jsonItem.getValue();
		// The font size is copied unchanged here, unlike the JSONItem overload, which subtracts 1.
		this.fontsize = jsonItem.getFontsize();
		this.template = jsonItem.getTemplate();
		if(!StringUtils.isEmpty(jsonItem.getTitle())){
			this.title = jsonItem.getTitle();
		}
		if(!StringUtils.isEmpty(jsonItem.getFontColor())){
			this.fontColor = Color.parseColor("#" + jsonItem.getFontColor().replaceAll("#", ""));
		}
		if(!StringUtils.isEmpty(jsonItem.getColor())){
			this.color = Color.parseColor("#" + jsonItem.getColor().replaceAll("#", ""));
		}
		return this;
	}

	public int dip2px(String in, Context context, double scan) {
		return AndroidUtility.dip2px(context, in, scan);
	}
}
