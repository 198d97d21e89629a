/*
 * Retrofit client of the app's backend: the multipart upload of a new or edited place to
 * PublicBackServer on base_url, and the report service on the host a caller names.
 */
package ir.cytalin.map.mobile.network;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;

import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class ApiClient {
    private static Api api;

    public interface Api {
        @Multipart
        @POST("PublicBackServer")
        Call<ResponseBody> uploadFeature(@Part("op") RequestBody op, @Part("img") RequestBody img,
                                         @Part("type") RequestBody type, @Part("filds") RequestBody filds,
                                         @Part("zoom") RequestBody zoom, @Part("geo") RequestBody geo,
                                         @Part("gid") RequestBody gid, @Part("infoid") RequestBody infoid,
                                         @Part("state") RequestBody state, @Part("code") RequestBody code,
                                         @Part("token") RequestBody token, @Part List<MultipartBody.Part> file);
    }

    public static synchronized Api getApi() {
        if (api == null) {
            api = build(AppController.getInstance().getString(R.string.base_url)).create(Api.class);
        }
        return api;
    }

    public static ReportApi create(String baseUrl) {
        return build(baseUrl).create(ReportApi.class);
    }

    private static Retrofit build(String baseUrl) {
        // callbacks come back on the main thread, as Retrofit does on a device
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
