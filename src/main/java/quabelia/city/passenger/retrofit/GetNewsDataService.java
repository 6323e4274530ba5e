/*
 * Retrofit declarations for fetching all news for a user, plus the same frequent search places
 * call as GetDataService.
 */
package quabelia.city.passenger.retrofit;

import quabelia.city.passenger.news.model.news.NewsDetailResponse;
import quabelia.city.passenger.vehicle.models.feq_place.FeqPlaceResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetNewsDataService {

    /**
     * The paths are relative, so Retrofit resolves them against the base URL of the instance that
     * creates this service.
     */
    @FormUrlEncoded
    @POST("index.php/api/get_news")
    Call<NewsDetailResponse> getAllNews(
            @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("index.php/api/get_faq_search_place")
    Call<FeqPlaceResponse> getFeqSearchPlaces(
            @Field("user_id") String userId,
            @Field("existing_place_id") String existingIds);
}
