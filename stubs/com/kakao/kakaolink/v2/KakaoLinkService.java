package com.kakao.kakaolink.v2;

// Replacement doing the real work (Kakao link is not served): sendDefault shares the feed (title,
// description, image, and the links into this app of its content and buttons) as text with an
// Android share intent (ACTION_SEND). A link is kakao<app key>://kakaolink?<Android execution
// params>, the app key being the manifest's meta-data com.kakao.sdk.AppKey. It answers onSuccess
// when an app takes the share, else onFailure.

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kakao.kakaolink.v2.model.ButtonObject;
import com.kakao.kakaolink.v2.model.ContentObject;
import com.kakao.kakaolink.v2.model.FeedTemplate;
import com.kakao.kakaolink.v2.model.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        String appKey = appKey(context);
        if (appKey == null) {
            callback.onFailure(new ErrorResult("no meta-data com.kakao.sdk.AppKey in the manifest"));
            return;
        }

        ContentObject content = template.getContent();
        StringBuilder text = new StringBuilder(content.getTitle());
        if (content.getDescription() != null) {
            text.append('\n').append(content.getDescription());
        }
        if (content.getImageUrl() != null) {
            text.append('\n').append(content.getImageUrl());
        }
        if (content.getLink() != null && content.getLink().getAndroidExecutionParams() != null) {
            text.append('\n').append(appLink(appKey, content.getLink()));
        }
        for (ButtonObject button : template.getButtons()) {
            text.append('\n').append(button.getTitle()).append(": ").append(appLink(appKey, button.getLink()));
        }

        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onFailure(new ErrorResult("no app takes " + Intent.ACTION_SEND));
            return;
        }
        try {
            context.startActivity(intent);
            // onSuccess is called as soon as startActivity returns, on the calling thread, before
            // the receiving app has sent anything.
            callback.onSuccess(new KakaoLinkResponse(text.toString()));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(new ErrorResult(e.getMessage()));
        }
    }

    private static String appLink(String appKey, LinkObject link) {
        String params = link.getAndroidExecutionParams();
        return "kakao" + appKey + "://kakaolink" + (params == null ? "" : "?" + params);
    }

    private static String appKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.kakao.sdk.AppKey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
