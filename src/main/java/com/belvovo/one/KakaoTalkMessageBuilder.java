package com.belvovo.one;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the template arguments of a KakaoTalk message; build() gives them as one JSON object.
 */
public class KakaoTalkMessageBuilder
{
	private final Map<String, String> m_mapParams = new HashMap<String, String>();

	public void addParam(String szKey, String szValue)
	{
		// A repeated key replaces the earlier value, so each argument appears once in the JSON.
		m_mapParams.put(szKey, szValue);
	}

	public JSONObject build()
	{
		return new JSONObject(m_mapParams);
	}
}
