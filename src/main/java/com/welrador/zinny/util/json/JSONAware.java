package com.welrador.zinny.util.json;

/**
 * JSON으로 표현될 수 있는 객체 (json-simple의 JSONAware)
 */
public interface JSONAware extends org.json.simple.JSONAware {
}
