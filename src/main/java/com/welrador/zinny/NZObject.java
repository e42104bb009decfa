/*
 * Stores SDK data in an insertion-ordered map, so the JSON keeps entries in the order they were
 * put, and toString gives the same JSON. Subclasses add typed getters over get.
 */
package com.welrador.zinny;

import com.welrador.zinny.util.json.JSONAware;
import com.welrador.zinny.util.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map 기반의 SDK 데이터 객체. JSON으로는 자신의 Map으로 표현된다.
 */
public class NZObject implements Serializable, JSONAware {

	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public NZObject() {
	}

	public NZObject(Map<String, Object> map) {
		// A null map leaves the object empty. Entries are copied, so later changes to the source
		// map do not show here.
		if (map != null) {
			this.map.putAll(map);
		}
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key) {
		return map.get(key);
	}

	@Override
	public String toJSONString() {
		return JSONObject.toJSONString(map);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
