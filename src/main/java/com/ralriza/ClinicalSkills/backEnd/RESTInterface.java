/*
 * Declares the server endpoints as Retrofit calls, with each path relative to a base URL such as
 * API_URL. Calls that take a token send it in the X-Cs-Token header, while login, register,
 * getEndpoints, resetPassword and changePassword take none. Form-encoded methods send named
 * fields. postSettings and postEntry instead send their map as the request body, through the
 * converter the Retrofit instance is built with.
 */
package com.ralriza.ClinicalSkills.backEnd;

import com.ralriza.ClinicalSkills.backEnd.Objects.EndpointsResponse;
import com.ralriza.ClinicalSkills.backEnd.Objects.Login;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.backEnd.Objects.Profile;
import com.ralriza.ClinicalSkills.backEnd.Objects.Report;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;
import com.ralriza.ClinicalSkills.backEnd.Objects.Shift;
import com.ralriza.ClinicalSkills.backEnd.Objects.Statistics;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RESTInterface {
    /**
     * Read once when the interface is initialised: the api.url system property is used if set,
     * otherwise the built-in default.
     */
    String API_URL = System.getProperty("api.url", "https://api.example/api/");

    @FormUrlEncoded
    @POST("login")
    Call<Login> login(@Field("Email") String email, @Field("Password") String password);

    /**
     * Each map entry becomes one form field, and its key is sent as the field name.
     */
    @FormUrlEncoded
    @POST("register")
    Call<Response> register(@FieldMap Map<String, Object> fields);

    @GET("status")
    Call<EndpointsResponse> getEndpoints();

    // Get the form based on the type and token using query get param
    @GET("form")
    Call<Pages> getForm(@Header("X-Cs-Token") String token, @Query("Type")String formType);

    // Get the current shift
    @GET("shift")
    Call<Shift> getShift(@Header("X-Cs-Token") String token);

    // Request a report for the given fields
    @FormUrlEncoded
    @POST("report")
    Call<Report> getReport(@Header("X-Cs-Token") String token, @FieldMap Map<String, Object> fields);

    // Get statistics stuff
    @GET("statistics")
    Call<Statistics> getStatistics(@Header("X-Cs-Token") String token);

    // Get the profile for display
    @GET("profile")
    Call<Profile> getProfile(@Header("X-Cs-Token") String token);

    // Post profile stuff
    @FormUrlEncoded
    @POST("profile")
    Call<Response> postProfile(@Header("X-Cs-Token") String token, @Field("FirstName") String first_name, @Field("LastName") String last_name, @Field("ExperienceLevel") String experience_level);

    @FormUrlEncoded
    @POST("passwordreset")
    Call<Response> resetPassword(@Field("Email") String email);

    /**
     * Changing a password is authorised by the email and current password, not by a token.
     */
    @FormUrlEncoded
    @POST("passwordchange")
    Call<Response> changePassword(@Field("Email") String email, @Field("Password") String current_password, @Field("PasswordNew") String new_password);

    @POST("settings")
    Call<Response> postSettings(@Header("X-Cs-Token") String token, @Body Map<String, Object> settings);

    @POST("entry")
    Call<Response> postEntry(@Header("X-Cs-Token") String token, @Body Map<String, Object> entry);
}
