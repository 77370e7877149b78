/*
 * Wraps a server reply as a JSON object that holds only the msg, code and data keys, built either
 * from raw reply bytes or from an already parsed object. Every accessor catches and prints its own
 * exceptions and returns a fallback instead: null for msg and data, APICode.ERROR for code. The
 * request classes read getCode first and then getData to pull out individual fields.
 */
package com.doodlemobile.gamecenter.api;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DResponse extends JSONObject{
	public static final String MSG = "msg";
	public static final String CODE = "code";
	public static final String DATA = "data";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Decodes the bytes with the platform default charset. If the text is not a JSON object, the
	 * parse result is null and the NullPointerException is caught, leaving an empty object. Keys
	 * stored before a failure stay set.
	 */
	public DResponse(byte[] response) {
		try{
			JSONObject res = (JSONObject)JSONValue.parse(new String(response));
			put(MSG, (String)res.get(MSG));
			// json-simple parses integral numbers as Long, so a code such as 1.0 arrives as
			// Double, fails this cast, and leaves code and data unset.
			put(CODE, (Long)res.get(CODE));
			put(DATA, res.get(DATA));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public DResponse(JSONObject response) {
		try{
			put(MSG, (String)response.get(MSG));
			put(CODE, (Long)response.get(CODE));
			put(DATA, response.get(DATA));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setCode(int code) {
		try{
			// Stored as a long so that the Long cast in getCode succeeds.
			put(CODE, (long) code);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public long getCode() {
		// A reply without a code is no success.
		long code = APICode.ERROR;
		try{
			// A missing key yields null, and unboxing it throws NullPointerException, which is
			// caught so the fallback above is returned.
			code = (Long)get(CODE);
		}catch(Exception e){
			e.printStackTrace();
		}
		return code;
	}
	
	public void setMsg(String msg) {
		try{
			put(MSG, msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getMsg(){
		String msg = null;
		try{
			msg = (String)get(MSG);
		}catch(Exception e){
			e.printStackTrace();
		}
		return msg;
	}
	
	public void setData(JSONObject data) {
		try{
			put(DATA, data);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public JSONObject getData(){
		JSONObject data = null;
		try{
			// A data value that is not a JSON object, such as an array, fails this cast and gives
			// null.
			data = (JSONObject)get(DATA);
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	public Object getData(String index){
		Object o = null;
		try{
			// When data is absent, getData returns null and the call throws; the caught exception
			// makes the result null, the same as a missing key.
			o = getData().get(index);
		}catch(Exception e){
			e.printStackTrace();
		}
		return o;
	}
	public String getDataAsString(String index){
		String o =null;
		try{
			// A non-string value, such as a Long, throws ClassCastException and yields null.
			o =(String) getData().get(index);
		}catch(Exception e){
			e.printStackTrace();
		}
		return o;
	}
	public byte[] toBytes() {
		// Encodes with the platform default charset, the same charset the byte constructor decodes
		// with.
		return toString().getBytes();
	}
}
