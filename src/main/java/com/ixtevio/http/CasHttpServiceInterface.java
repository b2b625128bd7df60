/*
 * Declares the health API endpoints as Retrofit calls, with paths relative to
 * CasHttpService.BASE_URL. Authentication endpoints send form fields, while profile, weight and
 * unknown-weight endpoints are keyed by an account id path segment. Weight lists are sent as JSON
 * bodies through the Gson converter. Deletions pass the ids in a single query string that the
 * caller builds. None of these calls adds the token itself; the client's interceptor does.
 */
package com.ixtevio.http;

import com.ixtevio.model.AverageScaleData;
import com.ixtevio.model.MigrationResult;
import com.ixtevio.model.ScaleData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CasHttpServiceInterface {

    @FormUrlEncoded
    @POST("auth/registration/")
    Call<LoginResponseObject> registerUser(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("auth/login/")
    Call<LoginResponseObject> login(@Field("email") String email, @Field("password") String password,
                                     @Field("health_password") String healthPassword);

    /**
     * Profile read and update share one path: GET returns a typed object, while PATCH sends form
     * fields and returns a loose map.
     */
    @GET("user/{account_id}/profile")
    Call<UserProfileReponseObject> userProfile(@Path("account_id") String accountId);

    @GET("user/{account_id}/image")
    Call<HashMap<String, String>> userProfileImage(@Path("account_id") String accountId);

    /**
     * gender and height are primitives, so they are always sent; Retrofit leaves a null username
     * or birthday out of the form.
     */
    @FormUrlEncoded
    @PATCH("user/{account_id}/profile")
    Call<HashMap<String, Object>> updateUperProfile(@Path("account_id") String accountId,
                                                    @Field("username") String username,
                                                    @Field("birthday") String birthday,
                                                    @Field("gender") int gender,
                                                    @Field("height") double height);

    @Multipart
    @POST("user/{account_id}/image")
    Call<Map<String, String>> uploadProfileImage(@Path("account_id") String accountId,
                                                 @Part MultipartBody.Part file);

    @FormUrlEncoded
    @PATCH("user/{account_id}")
    Call<HashMap<String, Object>> changePassword(@Path("account_id") String accountId, @Field("password") String password);

    /**
     * The year and month variants hit the same path and differ only in which query parameter is
     * set, so the server picks the range from the parameter name.
     */
    @GET("user/{account_id}/weight")
    Call<List<ScaleData>> weightInYear(@Path("account_id") String accountId,
                                       @Query("year") String year);

    @GET("user/{account_id}/weight")
    Call<List<ScaleData>> weightInMonth(@Path("account_id") String accountId,
                                        @Query("month") String month);

    @GET("user/{account_id}/averageweight")
    Call<List<AverageScaleData>> averageWeightInYear(@Path("account_id") String accountId,
                                      @Query("year") String yearString);

    @GET("user/{account_id}/averageweight")
    Call<List<AverageScaleData>> averageWeightInMonth(@Path("account_id") String accountId,
                                        @Query("month") String monthString);

    /**
     * PUT sends the whole list as one JSON array in a single request.
     */
    @PUT("user/{account_id}/weight")
    Call<HashMap<String, Object>> addWeight(@Path("account_id") String accountId,
                                            @Body List<ScaleData> list);

    /**
     * Void discards any response body, so success is judged from the status code alone.
     */
    @DELETE("user/{account_id}/weight")
    Call<Void> deleteWeight(@Path("account_id") String accountId, @Query("ids") String idsString);

    @PUT("user/{account_id}/weight_unknown?")
    Call<Map<String, Boolean>> addUnkownWeights(@Path("account_id") String accountId,
                                           @Body List<ScaleData> list);

    /**
     * Unknown weights are filtered by the device_id query parameter.
     */
    @GET("user/{account_id}/weight_unknown")
    Call<List<ScaleData>> getUnknownWeights(@Path("account_id") String accountId, @Query("device_id") String deviceId);

    @FormUrlEncoded
    @POST("auth/password-request/")
    Call<HashMap<String, Object>> requestNewPassword(@Field("email") String userInput);

    /**
     * Object lets Gson map whatever JSON comes back into generic maps and lists.
     */
    @DELETE("user/{account_id}/weight_unknown")
    Call<Object> deleteUnknownWeight(@Path("account_id") String accountId, @Query("ids") String idsString);

    /**
     * Both migration calls use the users/ prefix, not the user/ prefix of the other account
     * endpoints, and send the old accounts' credentials as form fields.
     */
    @FormUrlEncoded
    @POST("users/{account_id}/migrateOldAccount")
    Call<MigrationResult> migrateOldAccount(@Path("account_id") String accountId, @Field("health_email") String healthEmail,
                                            @Field("health_password") String healthPassword, @Field("healthplus_email") String healthPlusEmail,
                                            @Field("healthplus_password") String healthPlusPassword);

    @FormUrlEncoded
    @POST("users/{account_id}/migrateOldFamilyMember")
    Call<HashMap<String, Boolean>> migrateOldFamilyAccount(@Path("account_id") String accountId, @Field("family_email") String familyEmail,
                                                    @Field("family_password") String familyPassword, @Field("member_name") String memberName,
                                                           @Field("member_password") String memberPassword);

}
