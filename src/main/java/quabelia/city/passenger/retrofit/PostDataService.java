/*
 * Retrofit declaration that uploads profile data as a multipart POST, one part per map entry,
 * named by its key.
 */
package quabelia.city.passenger.retrofit;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface PostDataService {

    @Multipart
    @POST("androidapp/index.php/api/update_userdata")
    Call<ResponseBody> updateProfile(@PartMap() Map<String, RequestBody> map);
}
