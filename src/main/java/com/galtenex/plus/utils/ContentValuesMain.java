/*
 * Builds the ContentValues for one Cards row from a FileBean, copying its fields into columns 1 to
 * 8 and reading an optional image file into column16.
 */
package com.galtenex.plus.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.galtenex.plus.model.bean.FileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ContentValuesMain {
	
	public static final int showExpiring = 0xc;
	
	/**
	 * company, mHandler and context are never read; the photo reader gets the bean's column5
	 * instead. column9 is always "1" and column17 is always null. An exception leaves values
	 * partly filled, and they are still returned.
	 */
	public static ContentValues dealContentValues(FileBean fb, String company, Handler mHandler,Context context) {
		ContentValues values = new ContentValues();
		byte[] userphotobyte = null;
		try {
			values.put("column1", fb.getColumn1());// 算法类型
			values.put("column2", fb.getColumn2());// otp类型
			values.put("column3", fb.getColumn3());// 公司头像名
			// Appending "" stores a null field as the text "null".
			values.put("column4", fb.getColumn4() + "");// 左侧名称
			values.put("column5", fb.getColumn5() + "");// 公司名称
			values.put("column6", fb.getColumn6() + "");// 用户名
			values.put("column7", fb.getColumn7() + "");// 显示到期时间
			values.put("column8", fb.getColumn8());// 二维码串
			values.put("column9", "1");// 状态

			userphotobyte = readUserphotobyte(fb, fb.getColumn5() + "");
			if (userphotobyte == null) {
				values.putNull("column16");
			} else {
				values.put("column16", userphotobyte);
			}

			values.putNull("column17");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Returns null unless company starts with "{" and the file exists.
	 */
	private static byte[] readUserphotobyte(FileBean fb, String company) throws IOException {
		byte[] userphotobyte = null;
		FileInputStream fis = null;
		File userphotofile = null;
		String str;
		// The path is SDPATH + "/yessafeID/" + column3. The byte array is sized from the file
		// length and filled by a single read call, and a failed read returns null.
		if (company.startsWith("{")) {
			str = FileUtils.SDPATH + "/" + "yessafeID/" + fb.getColumn3();
			userphotofile = new File(str);

			if (userphotofile.exists() && userphotofile.isFile()) {
				userphotobyte = new byte[(int) userphotofile.length()];
				try {
					fis = new FileInputStream(userphotofile);
					fis.read(userphotobyte);
				} catch (Exception e) {

					userphotobyte = null;
					e.printStackTrace();
				} finally {
					if (fis != null)
						fis.close();
				}
			}
		} 
		return userphotobyte;
	}
}
