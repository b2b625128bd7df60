package com.kakao.message.template;

/**
 * Stand-in for the KakaoLink share service (not served by any registry here, and the service is
 * not reachable from this machine).
 */
public class FeedTemplate extends TemplateParams {

    final ContentObject content;

    private FeedTemplate(ContentObject content) {
        this.content = content;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public static class Builder {
        private final ContentObject content;

        Builder(ContentObject content) {
            this.content = content;
        }

        public FeedTemplate build() {
            return new FeedTemplate(content);
        }
    }
}
