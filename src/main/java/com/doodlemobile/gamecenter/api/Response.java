/*
 * Wraps a JSON reply in the three entries "msg", "code" and "data". A Response is built either by
 * parsing raw bytes with json-simple or by copying those entries from an existing JSONObject. Each
 * constructor and accessor catches its own exceptions and prints the stack trace, so a getter
 * facing a missing or wrongly typed entry returns 0 or null instead of throwing.
 */
package com.doodlemobile.gamecenter.api;

import org.json.simple.JSONObject;

public class Response extends JSONObject {
	public static final String MSG = "msg";
	public static final String CODE = "code";
	public static final String DATA = "data";

	/**
	 * If the bytes fail to parse or aren't a JSON object, the exception is caught and the Response
	 * stays empty or partly filled. For example, "msg" is already set if the "code" cast fails.
	 */
	public Response(byte[] bytes) {
		try {
			JSONObject jsonObject = (JSONObject) org.json.simple.JSONValue
					.parse(new String(bytes));
			put(MSG, (String) jsonObject.get(MSG));
			put(CODE, (Long) jsonObject.get(CODE));
			put(DATA, jsonObject.get(DATA));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Response(JSONObject jsonObject) {
		try {
			put(MSG, (String) jsonObject.get(MSG));
			put(CODE, (Long) jsonObject.get(CODE));
			put(DATA, jsonObject.get(DATA));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getCode() {
		long ret = 0;
		try {
			ret = (Long) get(CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public Object getData(String key) {
		Object ret = null;
		try {
			ret = getData().get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public JSONObject getData() {
		JSONObject ret = null;
		try {
			ret = (JSONObject) get(DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getDataAsString(String key) {
		String ret = null;
		try {
			ret = (String) getData().get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getMsg() {
		String ret = null;
		try {
			ret = (String) get(MSG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setCode(int code) {
		try {
			// The code is stored as a Long so that getCode's cast succeeds on it.
			put(CODE, (long) code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData(JSONObject data) {
		try {
			put(DATA, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMsg(String msg) {
		try {
			put(MSG, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * json-simple's toString renders the map as JSON text, which is encoded in the platform
	 * default charset, as the bytes constructor also decodes.
	 */
	public byte[] toBytes() {
		return toString().getBytes();
	}
}
