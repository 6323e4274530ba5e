package quabelia.city.passenger.retrofit.cient;

import android.os.Handler;
import android.os.Looper;

import quabelia.city.passenger.config.BaseURL;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance of the Get*DataService interfaces, whose paths are relative to the
 * admin API address.
 */
public class RetrofitClientInstance {

    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BaseURL.URL_ADMIN)
                    .addConverterFactory(GsonConverterFactory.create())
                    // callbacks on the main thread, as Retrofit gives them on a device (its own
                    // check for Android looks for the Dalvik VM, which a JVM host is not)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
