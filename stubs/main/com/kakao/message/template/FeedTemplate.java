package com.kakao.message.template;

/**
 * Stand-in for the KakaoLink share service (not served by any registry here, and the service is
 * not reachable from this machine). The templates carry nothing, since no service reads them.
 */
public class FeedTemplate extends TemplateParams {

    public static Builder newBuilder(ContentObject content) {
        return new Builder();
    }

    public static class Builder {

        public FeedTemplate build() {
            return new FeedTemplate();
        }
    }
}
