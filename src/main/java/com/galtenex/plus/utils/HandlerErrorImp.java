/*
 * Turns errors into Handler messages whose what is the ErrorInfo code and whose obj is the
 * ErrorInfo itself.
 */
package com.galtenex.plus.utils;

import android.os.Handler;
import android.os.Message;

import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.bean.ErrorInfo;

import flexjson.JSONDeserializer;

/**
 * 错误处理
 */
public class HandlerErrorImp {
	
	/**
	 * Forwards an ErrorInfo found in msg.obj through AndroidUtility.sendMessage and returns it;
	 * any other obj sends nothing and returns null.
	 */
	public Object handleError(Handler mHandler, Message msg) {
		ErrorInfo errorInfo = null;
		if (msg.obj instanceof ErrorInfo) {
			errorInfo = (ErrorInfo) msg.obj;
			if (errorInfo != null) {
				AndroidUtility.sendMessage(mHandler, errorInfo.getCode(),
						errorInfo);
			}
		}
		return errorInfo;
	}

	private static Message createMessage(Handler mHandler, ErrorInfo errorInfo) {
		Message message = mHandler.obtainMessage();
		message.what = errorInfo.getCode();
		message.obj = errorInfo;
		return message;
	}

	/**
	 * Builds but does not send the message; a null exception or a null message returns null.
	 */
	public static Message createMessage(Handler mHandler, Exception e) {
		Message message = null;
		if (e != null && e.getMessage() != null) {

			// Only text starting with "{" is deserialized as JSON into ErrorInfo; any other text
			// returns null.
			if (e.getMessage().startsWith("{")) {
				ErrorInfo errorInfo = new JSONDeserializer<ErrorInfo>()
						.deserialize(e.getMessage(), ErrorInfo.class);
				 message = createMessage(mHandler, errorInfo);
				AndroidUtility.writeLog("HandlerErrorImp", e.getMessage());
			 }
		}
		return message;
	}
}
