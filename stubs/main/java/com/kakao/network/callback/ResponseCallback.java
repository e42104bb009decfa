// Stand-in for the Kakao SDK: the answer of an API call.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
	public abstract void onSuccess(T result);

	public abstract void onFailure(ErrorResult errorResult);
}
