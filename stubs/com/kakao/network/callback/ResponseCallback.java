package com.kakao.network.callback;

// Replacement doing the real work (Kakao link is not served): the answer of a request.

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
