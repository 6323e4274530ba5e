/*
 * Retrofit declarations for two form-encoded POST calls: day slots for a store, and frequent
 * search places for a user.
 */
package quabelia.city.passenger.retrofit;

import quabelia.city.passenger.models.SlotDaysResponse;
import quabelia.city.passenger.vehicle.models.feq_place.FeqPlaceResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetDataService {

    @FormUrlEncoded
    @POST("index.php/api/get_day_slot")
    Call<SlotDaysResponse> getDaySlot(
            @Field("store_id") String storeId);

    /**
     * existing_place_id is sent as a single string, and Retrofit leaves out any field whose value
     * is null.
     */
    @FormUrlEncoded
    @POST("index.php/api/get_faq_search_place")
    Call<FeqPlaceResponse> getFeqSearchPlaces(
            @Field("user_id") String userId,
            @Field("existing_place_id") String existingIds);
}
