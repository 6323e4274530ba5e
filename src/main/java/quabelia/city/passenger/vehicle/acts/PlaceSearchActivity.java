/*
 * Loads the place list once in onCreate and rebuilds the shown list on every text change. Both
 * paths go through showPlaces, which filters the shared places field. Finishing through the back
 * icon sets no result, so the caller gets RESULT_CANCELED.
 */
package quabelia.city.passenger.vehicle.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.retrofit.GetDataService;
import quabelia.city.passenger.retrofit.cient.RetrofitClientInstance;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.adapters.place_autocomplete.PlaceHistoryAdapter;
import quabelia.city.passenger.vehicle.models.FeqPlace;
import quabelia.city.passenger.vehicle.models.feq_place.FeqPlaceResponse;

import com.sydanex.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Place search for a trip end. It lists the user's frequent and the searched places from the
 * server (get_faq_search_place, leaving out the place at the trip's other end, existing_place_id),
 * filters them by the typed text, and returns the tapped one as the Serializable extra "place".
 */
public class PlaceSearchActivity extends AppCompatActivity {
    private static final String TAG = PlaceSearchActivity.class.getSimpleName();
    /**
     * Holds the activity itself, for the views, toasts and transitions.
     */
    private Context context = this;
    private RecyclerView listPlaces;
    private EditText textPlace;
    /**
     * Starts empty, so any typing before the server answers shows an empty list. It is replaced
     * whole when the answer arrives.
     */
    private List<FeqPlace> places = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);
        listPlaces = findViewById(R.id.list_places);
        listPlaces.setLayoutManager(new LinearLayoutManager(context));
        textPlace = findViewById(R.id.text_place);
        textPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including deletions, so clearing the field brings back
                // every place.
                showPlaces();
            }
        });
        findViewById(R.id.imgPlace).setOnClickListener(view -> Transitions.finishActivity(context));
        // Called after the watcher is attached, so text typed while the request is pending is
        // applied when showPlaces runs on arrival.
        getPlaces();
    }

    /**
     * Retrofit answers on the main thread on a phone, but on its own thread elsewhere: the list is
     * shown on the UI thread either way.
     */
    private void getPlaces() {
        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        // When the caller passes no existing_place_id, the extra is null and null is sent.
        service.getFeqSearchPlaces(Storage.userId(context), getIntent().getStringExtra("existing_place_id"))
                .enqueue(new Callback<FeqPlaceResponse>() {
                    @Override
                    public void onResponse(Call<FeqPlaceResponse> call, Response<FeqPlaceResponse> response) {
                        // body() is null for a non-2xx reply, which leads to the fallback toast
                        // below.
                        FeqPlaceResponse body = response.body();
                        runOnUiThread(() -> {
                            if (body != null && body.isStatus() && body.getData() != null) {
                                places = body.getData();
                                showPlaces();
                            } else {
                                // Covers three cases: no body, status false, or no data. With a
                                // body, the server's message is shown.
                                Alerts.toast(context, body != null ? body.getMessage() : "No places found");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<FeqPlaceResponse> call, Throwable t) {
                        Log.e(TAG, "getPlaces: " + t.getMessage());
                        runOnUiThread(() -> Alerts.toast(context, t.getMessage()));
                    }
                });
    }

    /**
     * Shows the places whose name or address holds the typed text, ignoring case.
     */
    private void showPlaces() {
        // An empty query matches everything, because contains("") is true. Locale.ROOT keeps
        // lowercasing independent of the device language. For example, " Mall " becomes "mall" and
        // matches a place named "City Mall".
        String query = textPlace.getText().toString().trim().toLowerCase(Locale.ROOT);
        List<FeqPlace> shown = new ArrayList<>();
        for (FeqPlace place : places) {
            String text = (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT);
            if (text.contains(query)) {
                shown.add(place);
            }
        }
        // A new adapter is built for each filter pass, so the click listener must be set again
        // every time.
        PlaceHistoryAdapter adapter = new PlaceHistoryAdapter(context, shown);
        adapter.setClickListener(place -> {
            // The tapped FeqPlace travels as a Serializable extra, and the result is set before
            // finishing so it reaches the caller.
            setResult(RESULT_OK, new Intent().putExtra("place", place));
            Transitions.finishActivity(context);
        });
        listPlaces.setAdapter(adapter);
    }
}
