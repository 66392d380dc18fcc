/*
 * Builds exceptions whose message is a JSON object holding a message, a detail and a numeric error
 * code, so callers can pass one Exception type and still read the code. Each create method only
 * picks the code and delegates to createExceptionDetail, which serializes an ErrorInfo with
 * flexjson. createExceptionInfo goes the other way: it takes any exception plus a code and rewraps
 * it through the matching create method, leaving already-wrapped ones alone. The numeric literals
 * must match between the factories and the switch.
 */
package com.galtenex.plus.app;

import com.galtenex.library.YESTokenAPIConstant;
import com.galtenex.vccard.bean.ErrorInfo;

import flexjson.JSONSerializer;

public class YESsafeTokenConstant extends YESTokenAPIConstant {

	public static final int	UI_ERROR								= 100012;
	public static final int	SERVER_ERROR							= 100013;
	public static final int	DB_ERROR								= 100011;
	public static final int FORMATTER_ERROR					  		= 100014;
	public static final int TIME_ERROR								= 100015;
	public static final int DATA_EXITS								= 100016;
	public static final int VERSION_ERROR							= 100017;
	public static final int CREATEUSER_ERROR						= 100018;
	public static final int TOKEN_NULL_ERROR						= 100019;
	public static final int CERTIFICATE_OF_DISTRUST					= 100020;
	/**
	 * Excluding "*.class" keeps flexjson from writing each object's class name into the JSON.
	 */
	private static String[] excludeFiled = new String[] { "*.class" };

	public static Exception createDBExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, DB_ERROR);
	}

	public static Exception createDecryptExcetion(String message, String detail) {
		// Codes without a named constant are written as literals; 100001 to 100008 and 100010
		// appear the same way in the switch below.
		return createExceptionDetail(message, detail, 100002);
	}

	public static Exception createEncryptExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100003);
	}

	public static Exception createIOExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100005);
	}

	public static Exception createNetExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100008);
	}

	public static Exception createCertExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, CERTIFICATE_OF_DISTRUST);
	}

	public static Exception createOtherExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100007);
	}

	public static Exception createOtpGenerationExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100004);
	}

	public static Exception createParameterNullExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100001);
	}

	public static Exception createSdExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100006);
	}

	public static Exception createUIExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, UI_ERROR);
	}

	public static Exception createServerExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, SERVER_ERROR);
	}

	public static Exception createRQFormatExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, 100010);
	}
	
	public static Exception createFormatExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, FORMATTER_ERROR);
	}
	
	public static Exception createTimeExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, TIME_ERROR);
	}
	
	public static Exception createDataExitsExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, DATA_EXITS);
	}
	public static Exception createDataErrorExcetion(String message, String detail) {
		// This code has five digits, 10009, and the switch below uses the same value, so the two
		// sides still match.
		return createExceptionDetail(message, detail, 10009);
	}
	public static Exception createVersionErrorExcetion(String message, String detail) {
		return createExceptionDetail(message, detail, VERSION_ERROR);
	}
	
	private static Exception createExceptionDetail(String message, String detail, int code) {
		ErrorInfo errorInfo = new ErrorInfo(message, detail, code);
		// deepSerialize also walks objects nested inside ErrorInfo, not only its top-level fields.
		String errorJSON = new JSONSerializer().exclude(excludeFiled).deepSerialize(errorInfo);
		Exception exception = new Exception(errorJSON);
		return exception;
	}

	public static Exception createExceptionInfo(Exception e, String stackTrace, int code) {
		// A message starting with "{" is taken as already built by these factories and returned as
		// is, so wrapping twice does not nest JSON inside JSON.
		if (e != null && e.getMessage() != null && e.getMessage().startsWith("{")) {
			return e;
		}
		// The original message becomes the message field and stackTrace becomes the detail; the
		// original exception object and its stack are not kept.
		if (e != null) {
			switch (code) {
			case 100002:
				e = YESsafeTokenConstant.createDecryptExcetion(e.getMessage(), stackTrace);
				break;
			case 100003:
				e = YESsafeTokenConstant.createEncryptExcetion(e.getMessage(), stackTrace);
				break;
			case 100001:
				e = YESsafeTokenConstant.createParameterNullExcetion(e.getMessage(), stackTrace);
				break;
			case 100006:
				e = YESsafeTokenConstant.createSdExcetion(e.getMessage(), stackTrace);
				break;
			case DB_ERROR:
				e = YESsafeTokenConstant.createDBExcetion(e.getMessage(), stackTrace);
				break;
			case 100005:
				e = YESsafeTokenConstant.createIOExcetion(e.getMessage(), stackTrace);
				break;
			case 100008:
				e = YESsafeTokenConstant.createNetExcetion(e.getMessage(), stackTrace);
				break;
			case 100004:
				e = YESsafeTokenConstant.createOtpGenerationExcetion(e.getMessage(), stackTrace);
				break;
			case 100007:
				e = YESsafeTokenConstant.createOtherExcetion(e.getMessage(), stackTrace);
				break;
			case UI_ERROR:
				e = YESsafeTokenConstant.createUIExcetion(e.getMessage(), stackTrace);
				break;
			case SERVER_ERROR:
				e = YESsafeTokenConstant.createServerExcetion(e.getMessage(), stackTrace);
				break;
			case 10009:
				e = YESsafeTokenConstant.createDataErrorExcetion(e.getMessage(), stackTrace);
				break;
			case VERSION_ERROR:
				e = YESsafeTokenConstant.createVersionErrorExcetion(e.getMessage(), stackTrace);
				break;
			case DATA_EXITS:
				e=YESsafeTokenConstant.createDataExitsExcetion(e.getMessage(), stackTrace);
				break;
			case 100010:
				e = YESsafeTokenConstant.createRQFormatExcetion(e.getMessage(), stackTrace);
				break;
			case TIME_ERROR:
				e = YESsafeTokenConstant.createTimeExcetion(e.getMessage(), stackTrace);
				break;
			case FORMATTER_ERROR:
				e = YESsafeTokenConstant.createFormatExcetion(e.getMessage(), stackTrace);
				break;
			case CERTIFICATE_OF_DISTRUST:
				e = YESsafeTokenConstant.createCertExcetion(e.getMessage(), stackTrace);
				break;
			// Any code not listed, such as 0, is reported as 100007.
			default:
				e = YESsafeTokenConstant.createOtherExcetion(e.getMessage(), stackTrace);
				break;
			}
		} else {
			// A null exception yields a plain message rather than JSON, so readers expecting JSON
			// must handle this case.
			e = new Exception("data is null");
		}
		return e;
	}
}
