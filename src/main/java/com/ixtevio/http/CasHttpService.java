/*
 * Builds one shared Retrofit client for the health API and hands out endpoint proxies from it.
 * getInstance creates the instance on its first call and keeps that first Context for the life of
 * the process. Every request passes through HeaderInterceptor, which reads login state and token
 * from UserProfile at send time. A login or logout therefore takes effect on the next call without
 * rebuilding the client. Responses are converted by Gson, with DateDeserializer registered for
 * Date fields.
 */
package com.ixtevio.http;

import android.content.Context;

import com.ixtevio.model.UserProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nullable;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CasHttpService {
    /**
     * The trailing slash is needed so relative endpoint paths resolve under /api/v1/. The system
     * property cas.base_url, when set, names another server.
     */
    static final String BASE_URL = System.getProperty("cas.base_url", "https://healthapi.scaleco.example/api/v1/");
    /**
     * Site root without the API path; the Retrofit client is built from BASE_URL instead.
     */
    public static final String HOME_URL = "https://healthapi.scaleco.example";
    private static CasHttpService mInstance;
    private static Context mCtx;
    private OkHttpClient client;

    private Retrofit retrofit;

    private CasHttpService(Context context) {
        CasHttpService.mCtx = context;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new HeaderInterceptor());
        client = httpClient.build();

        // Date fields in responses go through DateDeserializer, which accepts times with or
        // without fractional seconds.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'")
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
        this.retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

    /**
     * Synchronized so that two threads making the first call cannot build two clients. A context
     * passed after the first call has no effect.
     */
    public static synchronized CasHttpService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CasHttpService(context);
        }
        return mInstance;
    }

    /**
     * Each call creates a new proxy over the same OkHttpClient and converter.
     */
    public CasHttpServiceInterface getService() {
        return retrofit.create(CasHttpServiceInterface.class);
    }

    /**
     * Reads the whole error body as a string, which consumes it, so the body cannot be read again
     * afterwards. The JSON object becomes a map whose numbers come back as Double under Gson's
     * default object mapping.
     */
    public static HashMap<String, Object> mapFromResponseError(ResponseBody errorBody) throws IOException {
        Gson gson = new GsonBuilder().create();
        HashMap<String, Object> mError;
        String errorBodyString = errorBody.string();
        mError = gson.fromJson(errorBodyString, new TypeToken<HashMap<String, Object>>(){}.getType());

        return mError;
    }

    private class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response;
            Request original = chain.request();
            // The header is added only when the user is logged in and the token is non-null;
            // otherwise the request goes out unchanged.
            boolean isLoggedIn = UserProfile.getInstance().isLogin();
            String token = UserProfile.getInstance().getToken();
            if (isLoggedIn && token != null) {
                Request request = original.newBuilder()
                        .addHeader("Authorization", "Token " + token)
                        .build();

                // A ProtocolException from an authenticated call becomes a synthetic 204 reply
                // with zero content length, so callers see success with no body instead of an
                // exception. Unauthenticated calls get no such handling, and the exception
                // propagates.
                try {
                    response = chain.proceed(request);
                } catch (ProtocolException e) {
                    // If the new Response has no response body. Expect no response body.
                    // 프로토콜 에러를 잡아서 204로 만들어 버렸다.
                    response = new Response.Builder()
                            .request(chain.request())
                            .code(204)
                            .protocol(Protocol.HTTP_1_1)
                            .message("No Message")
                            .body(new ResponseBody() {
                                @Nullable
                                @Override
                                public MediaType contentType() {
                                    return MediaType.parse("Application/json");
                                }

                                @Override
                                public long contentLength() {
                                    return 0;
                                }

                                @Override
                                public BufferedSource source() {
                                    return null;
                                }
                            }).build();
                }
            } else {
                response = chain.proceed(original);
            }

            return response;
        }
    }
}
