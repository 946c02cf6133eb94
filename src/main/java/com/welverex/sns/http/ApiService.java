/*
 * Retrofit interface with a generic GET and a form-encoded POST. Each call supplies its own URL,
 * and its params become query or form fields. Both return the raw ResponseBody for the caller to
 * parse.
 */
package com.welverex.sns.http;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap HashMap<String, Object> params);
}
