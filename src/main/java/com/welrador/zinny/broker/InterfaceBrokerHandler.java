package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * uri로 등록된 SDK API를 JSON 요청으로 호출하기 위한 클래스.
 * 요청: {"uri":"Zinny://...","parameters":{...}}, 응답: {"code":..,"description":..,"content":..}
 */
public class InterfaceBrokerHandler {

	private static final String TAG = "InterfaceBrokerHandler";

	/**
	 * A concurrent map lets brokers be registered on one thread while requests are dispatched on
	 * others.
	 */
	private static final Map<String, InterfaceBroker> brokers = new ConcurrentHashMap<String, InterfaceBroker>();

	public interface InterfaceBroker {
		NZResult<?> request(Activity activity, InterfaceRequest request);
	}

	public static class InterfaceRequest {
		private final Map<?, ?> parameters;

		InterfaceRequest(Map<?, ?> parameters) {
			this.parameters = parameters;
		}

		public Object getParameter(String key) {
			return parameters.get(key);
		}
	}

	public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
		// Registering the same uri again replaces the earlier broker.
		brokers.put(uri, broker);
	}

	/**
	 * JSON 요청을 등록된 API로 전달하고 결과를 JSON으로 반환한다. API가 네트워크 처리나 UI 쓰레드의 결과를
	 * 기다리므로 별도의 쓰레드에서 실행하기 바랍니다.
	 *
	 * @param activity 화면 최상위 계층의 Activity 객체
	 * @param jsonRequest JSON 요청 ({"uri":..., "parameters":{...}})
	 * @return 결과 JSON (code, description, content)
	 */
	public static String request(Activity activity, String jsonRequest) {
		NZLog.d(TAG, "request: " + jsonRequest);
		NZResult<?> result;
		try {
			JSONObject json = (JSONObject) new JSONParser().parse(jsonRequest);
			String uri = (String) json.get("uri");
			// A missing or unregistered uri gives 4000 rather than an exception.
			InterfaceBroker broker = uri == null ? null : brokers.get(uri);
			if (broker == null) {
				result = NZResult.getResult(4000, "unknown uri: " + uri);
			} else {
				Map<?, ?> parameters = (Map<?, ?>) json.get("parameters");
				// An absent "parameters" becomes an empty map, so getParameter never sees a null
				// map.
				result = broker.request(activity, new InterfaceRequest(parameters == null ? Collections.emptyMap() : parameters));
			}
		} catch (ParseException | ClassCastException | NullPointerException e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4000, "bad request: " + e);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		}

		// Every path ends here, so the caller always receives a JSON string.
		String response = result.toString();
		NZLog.d(TAG, "response: " + response);
		return response;
	}
}
