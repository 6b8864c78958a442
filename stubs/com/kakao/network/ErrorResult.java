package com.kakao.network;

// Replacement doing the real work (Kakao link is not served): why a share failed.

public class ErrorResult {
    private final String errorMessage;

    public ErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResult{errorMessage=" + errorMessage + "}";
    }
}
