/*
 * Retrofit service of the reports host: sends a user report (subject, optional WKT point,
 * description and optional photo) as one multipart form; the answer is {"status":"ok"} on success.
 */
package ir.cytalin.map.mobile.network;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ReportApi {

    @Multipart
    @POST("submitReport")
    Call<ResponseBody> submitReport(@Part("title") RequestBody title,
                                    @Part("location") RequestBody location,
                                    @Part("description") RequestBody description,
                                    @Part MultipartBody.Part file);
}
