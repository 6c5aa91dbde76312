/*
 * Deep-copies org.json structures, replacing every java.util.Date value with a string in the
 * pattern "yyyy-MM-dd HH:mm:ss.SSS" and leaving all other values as they are. convertArray and
 * convertObject call each other to descend through nested arrays and objects, so a Date at any
 * depth is converted. convertInto applies the same rule to the top-level keys of one object but
 * writes into a target the caller supplies. Each Date gets a fresh SimpleDateFormat set to the
 * given time zone, or to the default zone when tz is null.
 */
package com.zenratra.sdk.dataacqu.net;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDateConverter {

	public static JSONArray convertArray(final JSONArray array, final TimeZone tz){
		JSONArray converted = new JSONArray();
		for(int i = 0; i<array.length(); i++){
			Object obj = array.opt(i);
			// Elements that opt reports as null are dropped, so the result can be shorter than the
			// input and later indices shift down.
			if(obj != null){
				if(obj instanceof Date){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
					if(tz != null){
						sdf.setTimeZone(tz);
					}
					converted.put(sdf.format(((Date)obj)));
				}else if(obj instanceof JSONArray){
					converted.put(convertArray((JSONArray)obj, tz));
				}else if(obj instanceof JSONObject){
					converted.put(convertObject((JSONObject)obj, tz));
				}else{
					converted.put(obj);
				}
			}
		}
		return converted;
	}

	public static JSONObject convertObject(final JSONObject obj, final TimeZone tz){
		final JSONObject converted = new JSONObject();
		final Iterator<String> keys = obj.keys();
		while(keys.hasNext()){
			final String key = keys.next();
			try {
				Object o = obj.get(key);
				if(o instanceof Date){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
					if(tz != null){
						sdf.setTimeZone(tz);
					}
					converted.put(key, sdf.format(((Date) o)));
				}else if(o instanceof JSONArray){
					converted.put(key, convertArray(((JSONArray)o), tz));
				}else if(o instanceof JSONObject){
					converted.put(key, convertObject(((JSONObject)o), tz));
				}else{
					converted.put(key, o);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return converted;
	}

	/**
	 * Unlike convertObject, a failing read propagates as JSONException, and keys already written
	 * to dest stay there. Keys in dest with the same name are overwritten.
	 */
	public static void convertInto(final JSONObject src, final JSONObject dest, final TimeZone tz) throws JSONException {
		final Iterator<String> keys = src.keys();
		while(keys.hasNext()){
			final String key = keys.next();
			final Object o = src.get(key);
			if(o instanceof Date){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
				if(tz != null){
					sdf.setTimeZone(tz);
				}
				dest.put(key, sdf.format(((Date) o)));
			}else if(o instanceof JSONArray){
				dest.put(key, convertArray(((JSONArray)o), tz));
			}else if(o instanceof JSONObject){
				dest.put(key, convertObject(((JSONObject)o), tz));
			}else{
				dest.put(key, o);
			}
		}
	}
}
