package com.kakao.kakaolink.v2;

import android.content.Context;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/**
 * Stand-in for the KakaoLink share service (not served by any registry here, and the service is
 * not reachable from this machine).
 */
public class KakaoLinkService {

    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    /**
     * The share service cannot be reached here, so every send answers onFailure.
     */
    public void sendDefault(Context context, TemplateParams templateParams,
                            ResponseCallback<KakaoLinkResponse> callback) {
        callback.onFailure(new ErrorResult("the KakaoLink service is not reachable here"));
    }
}
