/*
 * Runs the first booking step as a bottom sheet: the rider picks Daily, Rentals or Outstation, and
 * for the last two also a pickup date and time, an hour count or a return date and time. The sheet
 * then POSTs the trip to the server and shows the returned vehicle types with rates in a
 * three-column grid. One Trip object, handed in by the constructor, is shared by every handler.
 * The pickers, the hour list and the Get Fare button write its dates, times and hours, and
 * getVehicleTypes reads them when the request goes out. Continue checks and completes the trip
 * before opening CheckoutFragment2 with it. A separate action saves the drop-off place as a
 * favorite.
 */
package quabelia.city.passenger.vehicle.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.vehicle.adapters.HourTypeAdapter;
import quabelia.city.passenger.vehicle.adapters.VehicleTypeAdapter;
import quabelia.city.passenger.vehicle.models.FeqPlace;
import quabelia.city.passenger.vehicle.models.HourType;
import quabelia.city.passenger.vehicle.models.Trip;
import quabelia.city.passenger.vehicle.models.VehicleType;
import quabelia.city.passenger.vehicle.utils.ProgressDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment1 extends BottomSheetDialogFragment {

    /**
     * Log tag used by every Log call here.
     */
    private static final String TAG = CheckoutFragment1.class.getSimpleName();
    /**
     * The three trip-type values are stored into the trip, sent as ridetype, and compared with
     * equals in the Continue and response handlers, so their spelling must match on both sides.
     */
    private static final String DAILY = "Daily";
    private static final String RENTALS = "Rentals";
    private static final String OUTSTATION = "Outstation";
    /**
     * Context given to the constructor; it is used for requests, dialogs and toasts, and Continue
     * casts it to FragmentActivity.
     */
    private Context context;
    /**
     * Booking shared with every handler and passed on to CheckoutFragment2; it is null when the
     * sheet is rebuilt through the empty constructor.
     */
    private Trip trip;
    /**
     * Pickup and drop-off places whose coordinates, ids, addresses and names become request
     * parameters in getVehicleTypes.
     */
    private FeqPlace mFeqPickup;
    private FeqPlace mFeqDropat;

    private LottieAnimationView animationView;
    private LinearLayout layoutService;
    private LinearLayout layoutReturn;
    private LinearLayout layoutPickup;
    private RadioGroup rgReturnStatus;
    private RadioButton rbOneWay;
    private RadioButton rbRoundedTrip;
    private ImageView imgDaily;
    private ImageView imgRentals;
    private ImageView imgOutstation;
    private TextView textDaily;
    private TextView textRentals;
    private TextView textOutstation;
    private TextView textHour;
    private TextView textVehicleType;
    private View strokeDaily;
    private View strokeRentals;
    private View strokeOutstation;
    private TextInputEditText fieldInstruction;
    private TextInputEditText fieldTotalPassengers;
    private RecyclerView listHourTypes;
    private TextInputEditText fieldPickupDate;
    private TextInputEditText fieldPickupTime;
    private TextInputEditText fieldReturnDate;
    private TextInputEditText fieldReturnTime;
    private RecyclerView listVehicleTypes;
    private TextView btnContinue;
    private TextView btnGetFair;
    private LinearLayout rootLayout;
    private LinearLayout layoutNoService;
    private ProgressDialog progressDialogFav;
    private ImageView btnAddToFAv;
    private TextInputLayout tilInstruction;
    private TextInputLayout tilPickupDate;
    private TextInputLayout tilPickupTime;
    private TextInputLayout tilReturnDate;
    private TextInputLayout tilReturnTime;
    private ProgressBar progressVehicleTypes;
    private VehicleTypeAdapter mVehicleTypeAdapter;
    /**
     * Rebuilt from each successful vehicle response; null until the first one arrives.
     */
    private ArrayList<VehicleType> mVehicleTypeList;
    /**
     * 0 means one way and 1 means round trip. It is set by the radio listener and forced back to 0
     * by Continue for Daily and Rentals, and it is sent as return_status.
     */
    private int mReturnStatus = 0;
    /**
     * Twelve hour choices built only by the four-argument constructor, so it stays null after the
     * empty one.
     */
    private List<HourType> mHourTypeList;
    private HourTypeAdapter mHourTypeAdapter;
    /**
     * Null until the rider taps an entry; a trip-type change or a new vehicle response sets them
     * back to null.
     */
    private HourType selectedHourType;
    private VehicleType selectedVehicleType;
    /**
     * Created on first use by getRequestQueue and shared by the vehicle fetch and the favorite
     * save.
     */
    private RequestQueue requestQueue;

    public CheckoutFragment1() {
    }

    /**
     * Only this constructor supplies a trip and places; the bottom sheet relies on them from
     * onCreateView on.
     */
    public CheckoutFragment1(Context context, Trip trip, FeqPlace feq1, FeqPlace feq2) {
        this.context = context;
        this.trip = trip;
        this.mFeqPickup = feq1;
        this.mFeqDropat = feq2;

        mHourTypeList = new ArrayList<>();
        // Entries are built with arguments 1 through 12 in order, so adapter position 0 is the
        // entry built with 1 and position 11 the one built with 12.
        mHourTypeList.add(new HourType(1));
        mHourTypeList.add(new HourType(2));
        mHourTypeList.add(new HourType(3));
        mHourTypeList.add(new HourType(4));
        mHourTypeList.add(new HourType(5));
        mHourTypeList.add(new HourType(6));
        mHourTypeList.add(new HourType(7));
        mHourTypeList.add(new HourType(8));
        mHourTypeList.add(new HourType(9));
        mHourTypeList.add(new HourType(10));
        mHourTypeList.add(new HourType(11));
        mHourTypeList.add(new HourType(12));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the bottom-sheet
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        // Brought back by the empty constructor (after a rotation or a restart), it has no trip
        // to book: it closes before its view is made.
        if (trip == null) dismiss();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers; clearing the field means any later
        // getRequestQueue call would build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the queue lazily from the constructor context, so both request types share one queue
     * per sheet.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the dialog adds the view itself.
        View view = inflater.inflate(R.layout.fragment_checkout1, container, false);

        // init all views for use
        progressDialogFav = new ProgressDialog(getContext());
        // The favorite progress dialog cannot be cancelled, so it stays up until the save request
        // answers through showProgressFav(false).
        progressDialogFav.setMessage(getString(R.string.adding_to_favorites));
        progressDialogFav.setCancelable(false);

        rootLayout = view.findViewById(R.id.rootLayout);
        layoutService = view.findViewById(R.id.layout_service);
        layoutReturn = view.findViewById(R.id.layout_return);
        layoutPickup = view.findViewById(R.id.layout_pickup);
        layoutNoService = view.findViewById(R.id.layout_no_service);
        animationView = view.findViewById(R.id.animationView);
        rgReturnStatus = view.findViewById(R.id.rgReturnStatus);
        rbOneWay = view.findViewById(R.id.rbOneWay);
        rbRoundedTrip = view.findViewById(R.id.rbRoundedTrip);

        imgDaily = view.findViewById(R.id.imgDaily);
        imgRentals = view.findViewById(R.id.imgRentals);
        imgOutstation = view.findViewById(R.id.imgOutstation);
        textDaily = view.findViewById(R.id.textDaily);
        textHour = view.findViewById(R.id.text_hour);
        textVehicleType = view.findViewById(R.id.text_vehicle_type);
        textRentals = view.findViewById(R.id.textRentals);
        textOutstation = view.findViewById(R.id.textOutstation);

        strokeDaily = view.findViewById(R.id.strokeDaily);
        strokeRentals = view.findViewById(R.id.strokeRentals);
        strokeOutstation = view.findViewById(R.id.strokeOutstation);

        fieldInstruction = view.findViewById(R.id.fieldInstruction);
        // Prefills the instruction field from the trip's address when one is present.
        if (trip != null && trip.getAddress() != null) {
            fieldInstruction.setText(trip.getAddress());
        }
        fieldTotalPassengers = view.findViewById(R.id.fieldTotalPassengers);

        listHourTypes = view.findViewById(R.id.listHourTypes);

        fieldPickupDate = view.findViewById(R.id.fieldPickupDate);
        fieldPickupTime = view.findViewById(R.id.fieldPickupTime);
        fieldReturnDate = view.findViewById(R.id.fieldReturnDate);
        fieldReturnTime = view.findViewById(R.id.fieldReturnTime);

        tilInstruction = view.findViewById(R.id.tilInstruction);
        tilPickupDate = view.findViewById(R.id.tilPickupDate);
        tilPickupTime = view.findViewById(R.id.tilPickupTime);
        tilReturnDate = view.findViewById(R.id.tilReturnDate);
        tilReturnTime = view.findViewById(R.id.tilReturnTime);

        // The passenger count saved by Continue under "RidePeople" is read back here, so the field
        // shows the last value the rider used.
        String lastRidePersons = SharedPref.getString(requireActivity(), "RidePeople");
        if (lastRidePersons != null && !lastRidePersons.isEmpty()) {
            fieldTotalPassengers.setText(lastRidePersons);
        }

        // The hour choices scroll in a single horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        listHourTypes.setLayoutManager(linearLayoutManager);
        listHourTypes.setItemAnimator(new DefaultItemAnimator());

        // The same listener goes on both the TextInputLayout and its edit text, so a tap on either
        // one opens the picker.
        View.OnClickListener selectPickupDate = view1 -> selectPickupDate();
        tilPickupDate.setOnClickListener(selectPickupDate);
        fieldPickupDate.setOnClickListener(selectPickupDate);

        View.OnClickListener selectPickupTime = view1 -> selectPickupTime();
        tilPickupTime.setOnClickListener(selectPickupTime);
        fieldPickupTime.setOnClickListener(selectPickupTime);

        View.OnClickListener selectReturnDate = view1 -> selectReturnDate();
        tilReturnDate.setOnClickListener(selectReturnDate);
        fieldReturnDate.setOnClickListener(selectReturnDate);

        View.OnClickListener selectReturnTime = view1 -> selectReturnTime();
        tilReturnTime.setOnClickListener(selectReturnTime);
        fieldReturnTime.setOnClickListener(selectReturnTime);

        progressVehicleTypes = view.findViewById(R.id.progressVehicleTypes);
        // The spinner starts hidden; the first fetch near the end of this method shows it again.
        showProgress(false);

        listVehicleTypes = view.findViewById(R.id.listVehicleTypes);

        // Vehicle types are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        listVehicleTypes.setLayoutManager(gridLayoutManager);
        listVehicleTypes.setItemAnimator(new DefaultItemAnimator());

        TextView textAway = view.findViewById(R.id.textAway);
        // Fills the distance-and-duration line from the trip through the distance format string.
        textAway.setText(getString(R.string.distance, trip.getDistance(), trip.getDuration()));

        btnAddToFAv = view.findViewById(R.id.btnAddToFav);
        btnAddToFAv.setOnClickListener(view1 -> addToFav());

        btnGetFair = view.findViewById(R.id.btnGetFair);
        // Get Fare hides the grid and shows the spinner, copies the shown fields into the trip in
        // API format, and refetches the vehicle types with those values.
        btnGetFair.setOnClickListener(view1 -> {
            listVehicleTypes.setVisibility(View.GONE);
            progressVehicleTypes.setVisibility(View.VISIBLE);
            String pickupDate = fieldPickupDate.getText().toString();
            String pickupTime = fieldPickupTime.getText().toString();
            String returnDate;
            String returnTime;
            // For one way the return values copy the pickup ones, so a one-way request carries the
            // same return date and time as pickup.
            if (mReturnStatus == 0) {
                returnDate = pickupDate;
                returnTime = pickupTime;
            } else {
                returnDate = fieldReturnDate.getText().toString();
                returnTime = fieldReturnTime.getText().toString();
            }
            // The display formats are converted back to the API formats: dd/MM/yyyy to yyyy-MM-dd
            // and hh:mm a to HH:mm. For example, "07/03/…" becomes "…-03-07" and "01:05 PM"
            // becomes "13:05".
            trip.setPickupDate(TimeUtils.convertDate(pickupDate, "dd/MM/yyyy", "yyyy-MM-dd"));
            trip.setPickupTime(TimeUtils.convertDate(pickupTime, "hh:mm a", "HH:mm"));
            trip.setReturnDate(returnDate != null ? TimeUtils.convertDate(returnDate, "dd/MM/yyyy", "yyyy-MM-dd") : null);
            trip.setReturnTime(returnDate != null ? TimeUtils.convertDate(returnTime, "hh:mm a", "HH:mm") : null);
            getVehicleTypes();
        });

        btnContinue = view.findViewById(R.id.btnContinue);
        // Continue needs a passenger count and a selected vehicle. It then applies per-type rules
        // to the trip's dates, hours and return fields, copies the vehicle's id, rate and image
        // into the trip, and opens the second checkout sheet.
        btnContinue.setOnClickListener(view1 -> {
            String specialInstruction = Objects.requireNonNull(fieldInstruction.getText()).toString();
            String numberOfPeople = Objects.requireNonNull(fieldTotalPassengers.getText()).toString();
            String currentDate = TimeUtils.getCurrentDate("yyyy-MM-dd");
            String currentTime = TimeUtils.getCurrentDate("HH:mm");
            if (!numberOfPeople.isEmpty() && selectedVehicleType != null) {
                // For Rentals, the pickup date and time must already be in the trip, from a
                // picker, Get Fare or an hour tap, and an hour must be chosen; return fields are
                // cleared and the trip is forced to one way.
                if (trip.getTripType().equals(RENTALS)) {
                    if (trip.getPickupDate() == null) {
                        Alerts.toast(context, "Please select pickup date");
                        return;
                    }
                    if (trip.getPickupTime() == null) {
                        Alerts.toast(context, "Please select pickup time");
                        return;
                    }
                    if (selectedHourType == null || selectedHourType.getHour() <= 0) {
                        Alerts.toast(context, "Select hour");
                        return;
                    }
                    trip.setHours(String.valueOf(selectedHourType.getHour()));
                    trip.setReturnDate(null);
                    trip.setReturnTime(null);
                    mReturnStatus = 0;
                } else if (trip.getTripType().equals(OUTSTATION)) {
                    if (trip.getPickupDate() == null) {
                        Alerts.toast(context, "Please select pickup date");
                        return;
                    }
                    if (trip.getPickupTime() == null) {
                        Alerts.toast(context, "Please select pickup time");
                        return;
                    }
                    if (mReturnStatus == 0) {
                        trip.setReturnDate(trip.getPickupDate());
                        trip.setReturnTime(trip.getPickupTime());
                    } else {
                        if (trip.getReturnDate() == null) {
                            Alerts.toast(context, "Please select return date");
                            return;
                        }
                        if (trip.getReturnTime() == null) {
                            Alerts.toast(context, "Please select return time");
                            return;
                        }
                    }
                    trip.setHours(null);
                } else {
                    trip.setPickupDate(currentDate);
                    trip.setPickupTime(currentTime);
                    trip.setReturnDate(currentDate);
                    trip.setReturnTime(currentTime);
                    trip.setHours(null);
                    mReturnStatus = 0;
                }

                trip.setAddress(specialInstruction);
                trip.setNumberOfPeople(numberOfPeople);
                trip.setVehicleType(selectedVehicleType.getId());
                trip.setCost(selectedVehicleType.getRate());
                trip.setVehicleImage(selectedVehicleType.getImage());

                // Saved so the next sheet prefills the passenger field.
                SharedPref.putString(requireActivity(), "RidePeople", numberOfPeople);
                CheckoutFragment2 checkoutFragment2 = new CheckoutFragment2(context, trip);
                // Assumes the constructor context is a FragmentActivity; any other context would
                // make this cast throw.
                checkoutFragment2.show(((FragmentActivity) context).getSupportFragmentManager(), checkoutFragment2.getTag());
            } else {
                // With no passenger count, the field gets focus and an error; otherwise the
                // missing piece is the vehicle, and a custom toast is shown near the bottom of the
                // screen.
                if (numberOfPeople.isEmpty()) {
                    fieldTotalPassengers.requestFocus();
                    fieldTotalPassengers.setError("Number of people required");
                } else {
                    View customToastView = getLayoutInflater().inflate(R.layout.custom_toast_layout, null);
                    Toast toast = new Toast(context);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 500);
                    toast.setView(customToastView);
                    toast.show();
                }
            }
        });

        // Only the Daily tab refetches at once; Rentals waits for an hour tap and Outstation for
        // Get Fare.
        view.findViewById(R.id.btnDaily).setOnClickListener(view1 -> {
            selectTripType(DAILY);
            listVehicleTypes.setVisibility(View.GONE);
            getVehicleTypes();
        });
        view.findViewById(R.id.btnRentals).setOnClickListener(view1 -> selectTripType(RENTALS));
        view.findViewById(R.id.btnOutstation).setOnClickListener(view1 -> selectTripType(OUTSTATION));

        // Runs before the radio listener and the hour adapter exist, so switching to Daily here
        // triggers no radio callback and clearHourSelection skips its adapter branch.
        selectTripType(DAILY);

        // Round trip sets status 1 and shows the return fields; one way sets 0 and hides them.
        // Both show Get Fare in place of Continue, so the rider must refetch prices. A cleared
        // group (id -1) resets to one way and shows Continue.
        rgReturnStatus.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rbRoundedTrip) {
                mReturnStatus = 1;
                layoutPickup.setVisibility(View.VISIBLE);
                layoutReturn.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.GONE);
                btnGetFair.setVisibility(View.VISIBLE);
            } else if (i == R.id.rbOneWay) {
                mReturnStatus = 0;
                layoutPickup.setVisibility(View.VISIBLE);
                layoutReturn.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                btnGetFair.setVisibility(View.VISIBLE);
            } else {
                mReturnStatus = 0;
                layoutPickup.setVisibility(View.VISIBLE);
                layoutReturn.setVisibility(View.GONE);
                btnContinue.setVisibility(View.VISIBLE);
                btnGetFair.setVisibility(View.GONE);
            }
        });

        // The first fetch uses the Daily type set just above and whatever dates the trip already
        // holds.
        listVehicleTypes.setVisibility(View.GONE);
        progressVehicleTypes.setVisibility(View.VISIBLE);
        getVehicleTypes();

        // The hour adapter is created only after the first selectTripType call, and initDateFields
        // fills the fields once more.
        initRvAdapter();
        initDateFields();
        return view;
    }

    /**
     * Resets all three tabs to unchecked icons and grey text and strokes, then highlights the
     * chosen one. It sets which sections are visible, resets the date fields to now and clears
     * hour and vehicle selections. The type is written into the trip only at the end.
     */
    private void selectTripType(String type) {
        imgDaily.setImageResource(R.drawable.ic_daily_cab_24);
        imgRentals.setImageResource(R.drawable.ic_rental_cab_24);
        imgOutstation.setImageResource(R.drawable.ic_outstation_cab_24);

        textDaily.setTextColor(getResources().getColor(R.color.colorForeground35));
        textRentals.setTextColor(getResources().getColor(R.color.colorForeground35));
        textOutstation.setTextColor(getResources().getColor(R.color.colorForeground35));

        strokeDaily.setBackgroundColor(getResources().getColor(R.color.colorForeground35));
        strokeRentals.setBackgroundColor(getResources().getColor(R.color.colorForeground35));
        strokeOutstation.setBackgroundColor(getResources().getColor(R.color.colorForeground35));

        switch (type) {
            case DAILY:
                imgDaily.setImageResource(R.drawable.ic_daily_cab_checked_24);
                tilInstruction.setVisibility(View.VISIBLE);
                layoutService.setVisibility(View.VISIBLE);
                textVehicleType.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                listVehicleTypes.setVisibility(View.VISIBLE);
                layoutNoService.setVisibility(View.GONE);
                textDaily.setTextColor(getResources().getColor(R.color.colorPrimary));
                strokeDaily.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Daily hides the date, hour, return and Get Fare controls, because Continue
                // stamps the current time itself.
                rgReturnStatus.setVisibility(View.GONE);
                listHourTypes.setVisibility(View.GONE);
                textHour.setVisibility(View.GONE);
                layoutReturn.setVisibility(View.GONE);
                layoutPickup.setVisibility(View.GONE);
                btnGetFair.setVisibility(View.GONE);

                initDateFields();
                clearHourSelection();
                clearVehicleSelection();
                break;
            // Rentals shows pickup fields and the hour row but hides the vehicle grid until an
            // hour tap fetches prices.
            case RENTALS:
                imgRentals.setImageResource(R.drawable.ic_rental_cab_checked_24);
                layoutService.setVisibility(View.VISIBLE);
                animationView.playAnimation();
                textRentals.setTextColor(getResources().getColor(R.color.colorPrimary));
                strokeRentals.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                listHourTypes.setVisibility(View.VISIBLE);
                tilInstruction.setVisibility(View.VISIBLE);
                rgReturnStatus.setVisibility(View.GONE);
                textHour.setVisibility(View.VISIBLE);
                layoutPickup.setVisibility(View.VISIBLE);
                listVehicleTypes.setVisibility(View.GONE);
                textVehicleType.setVisibility(View.GONE);
                layoutReturn.setVisibility(View.GONE);
                btnContinue.setVisibility(View.VISIBLE);
                btnGetFair.setVisibility(View.GONE);

                initDateFields();
                clearHourSelection();
                clearVehicleSelection();
                break;
            // Outstation hides the grid and Continue until Get Fare returns prices. It also hides
            // the instruction field.
            case OUTSTATION:
                imgOutstation.setImageResource(R.drawable.ic_outstation_cab_checked_24);
                layoutService.setVisibility(View.VISIBLE);
                animationView.playAnimation();
                textOutstation.setTextColor(getResources().getColor(R.color.colorPrimary));
                strokeOutstation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tilInstruction.setVisibility(View.GONE);
                rgReturnStatus.setVisibility(View.VISIBLE);
                listHourTypes.setVisibility(View.GONE);
                textHour.setVisibility(View.GONE);
                layoutReturn.setVisibility(View.GONE);
                layoutPickup.setVisibility(View.VISIBLE);
                listVehicleTypes.setVisibility(View.GONE);
                textVehicleType.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                btnGetFair.setVisibility(View.VISIBLE);

                initDateFields();
                clearHourSelection();
                clearVehicleSelection();
                // Checking one way fires the radio listener only if it was not already checked;
                // the listener then sets status 0 and shows Get Fare.
                rgReturnStatus.check(rbOneWay.getId());
                break;
        }
        // Set after the switch, so an unmatched type string still gets stored with every tab left
        // unhighlighted.
        trip.setTripType(type);
    }

    /**
     * Opens a date picker at today. Any day from today on is accepted; it is shown as dd/MM/yyyy
     * and stored in the trip as yyyy-MM-dd.
     */
    public void selectPickupDate() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar currentTime = Calendar.getInstance();
            // The selected calendar keeps the current clock time and is created after currentTime,
            // so picking today passes the check and only earlier days fail.
            Calendar selectedTime = Calendar.getInstance();
            selectedTime.set(Calendar.YEAR, year);
            selectedTime.set(Calendar.MONTH, monthOfYear);
            selectedTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            if (selectedTime.getTimeInMillis() >= currentTime.getTimeInMillis()) {
                // Day and month are zero-padded; the picker's month is zero-based, hence the +1.
                // For example, day 7 of monthOfYear 2 gives iDay "07" and iMonth "03".
                String iDay = String.valueOf(dayOfMonth);
                String iMonth = String.valueOf(monthOfYear + 1);
                String iYear = String.valueOf(year);
                if (iDay.length() < 2)
                    iDay = "0" + iDay;
                if (iMonth.length() < 2)
                    iMonth = "0" + iMonth;

                fieldPickupDate.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));
                trip.setPickupDate(iYear + "-" + iMonth + "-" + iDay);
                Log.d(TAG, "selectPickupDate: pickupDate = " + trip.getPickupDate());
            } else {
                Alerts.toast(context, "Select valid date for Pickup.");
            }
        }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time picker at the current time. It accepts a time no earlier than now on
     * the date shown in the pickup field, shows it as hh:mm AM/PM and stores it in the trip as
     * HH:mm.
     */
    public void selectPickupTime() {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
            Calendar currentTime = Calendar.getInstance();
            // The comparison uses the shown pickup date rather than today. When the shown date is
            // today and it is 10:30 now, 10:29 fails and 10:30 passes; on a later shown date,
            // 09:00 passes.
            Calendar selectedTime = onDateShown(fieldPickupDate);
            selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedTime.set(Calendar.MINUTE, minute);

            if (selectedTime.getTimeInMillis() >= currentTime.getTimeInMillis()) {
                String iHour;
                String iMinute = String.valueOf(minute);
                String strAmPm;
                // Maps 24-hour to 12-hour: hour 0 becomes "12" AM, 12 stays 12 PM, and 13 becomes
                // 1 PM. For example, 13:05 shows as "01:05 PM" while the trip stores "13:05".
                if (hourOfDay == 0) {
                    iHour = String.valueOf(hourOfDay + 12);
                    strAmPm = "AM";
                } else if (hourOfDay == 12) {
                    iHour = String.valueOf(hourOfDay);
                    strAmPm = "PM";
                } else if (hourOfDay > 12) {
                    iHour = String.valueOf(hourOfDay - 12);
                    strAmPm = "PM";
                } else {
                    iHour = String.valueOf(hourOfDay);
                    strAmPm = "AM";
                }
                if (iHour.length() < 2)
                    iHour = "0" + iHour;
                if (iMinute.length() < 2)
                    iMinute = "0" + iMinute;
                // Separate from the display pieces: a zero-padded 24-hour HH:mm string for the
                // API.
                String strTime = hourOfDay < 10 ? ("0" + hourOfDay) : ("" + hourOfDay);
                strTime = minute < 10 ? (strTime + ":0" + minute) : (strTime + ":" + minute);
                fieldPickupTime.setText(getString(R.string.str_formatted_time, iHour, iMinute, strAmPm));
                trip.setPickupTime(strTime);
                Log.d(TAG, "selectPickupTime: pickupTime = " + trip.getPickupTime());
            } else {
                Alerts.toast(context, "Select valid time for Pickup.");
            }
        }, mHour, mMinute, false);

        timePickerDialog.show();

    }

    /**
     * Works like selectPickupDate for the return date, but it also tracks whether the shown value
     * changed.
     */
    public void selectReturnDate() {
        String oldReturnDate = fieldReturnDate.getText().toString();

        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar currentTime = Calendar.getInstance();
            Calendar selectedTime = Calendar.getInstance();
            selectedTime.set(Calendar.YEAR, year);
            selectedTime.set(Calendar.MONTH, monthOfYear);
            selectedTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            if (selectedTime.getTimeInMillis() >= currentTime.getTimeInMillis()) {
                String iDay = String.valueOf(dayOfMonth);
                String iMonth = String.valueOf(monthOfYear + 1);
                String iYear = String.valueOf(year);
                if (iDay.length() < 2)
                    iDay = "0" + iDay;
                if (iMonth.length() < 2)
                    iMonth = "0" + iMonth;

                fieldReturnDate.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));
                trip.setReturnDate(iYear + "-" + iMonth + "-" + iDay);
                Log.d(TAG, "selectReturnDate: returnDate = " + trip.getReturnDate());
                // A different return date makes the shown prices stale, so Continue is hidden and
                // Get Fare shown until the rider refetches.
                if (!oldReturnDate.equalsIgnoreCase(fieldReturnDate.getText().toString())) {
                    btnContinue.setVisibility(View.GONE);
                    btnGetFair.setVisibility(View.VISIBLE);
                }
            } else {
                Alerts.toast(context, "Select valid date for return.");
            }
        }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    /**
     * Works like selectPickupTime, checked against the date in the return field, and it asks for a
     * refetch when the shown time changes.
     */
    public void selectReturnTime() {
        String oldReturnTime = fieldReturnTime.getText().toString();

        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
            Calendar currentTime = Calendar.getInstance();
            // The comparison uses the shown return date, so an earlier clock time is accepted on a
            // later return day.
            Calendar selectedTime = onDateShown(fieldReturnDate);
            selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedTime.set(Calendar.MINUTE, minute);

            if (selectedTime.getTimeInMillis() >= currentTime.getTimeInMillis()) {
                String iHour;
                String iMinute = String.valueOf(minute);
                String strAmPm;
                String strTime = "";
                if (hourOfDay == 0) {
                    iHour = String.valueOf(hourOfDay + 12);
                    strAmPm = "AM";
                } else if (hourOfDay == 12) {
                    iHour = String.valueOf(hourOfDay);
                    strAmPm = "PM";
                } else if (hourOfDay > 12) {
                    iHour = String.valueOf(hourOfDay - 12);
                    strAmPm = "PM";
                } else {
                    iHour = String.valueOf(hourOfDay);
                    strAmPm = "AM";
                }
                if (iHour.length() < 2)
                    iHour = "0" + iHour;
                if (iMinute.length() < 2)
                    iMinute = "0" + iMinute;
                if (hourOfDay < 10)
                    strTime = "0" + hourOfDay;
                else
                    strTime = "" + hourOfDay;
                strTime = minute < 10 ? (strTime + ":0" + minute) : (strTime + ":" + minute);

                fieldReturnTime.setText(getString(R.string.str_formatted_time, iHour, iMinute, strAmPm));
                trip.setReturnTime(strTime);
                Log.d(TAG, "selectReturnTime: returnTime = " + trip.getReturnTime());
                // A changed return time also makes the prices stale and swaps Continue for Get
                // Fare.
                if (!oldReturnTime.equalsIgnoreCase(fieldReturnTime.getText().toString())) {
                    btnContinue.setVisibility(View.GONE);
                    btnGetFair.setVisibility(View.VISIBLE);
                }
            } else {
                Alerts.toast(context, "Select valid time for return.");
            }
        }, mHour, mMinute, false);

        timePickerDialog.show();
    }

    /**
     * POSTs the trip and places to the estimate endpoint. On a true status with a non-empty result
     * it rebuilds the vehicle list and adapter and shows the grid. An empty result, a false
     * status, a JSON error or a network error each end with the spinner hidden and a toast.
     */
    private void getVehicleTypes() {
        showProgress(true);
        // This sheet's request queue is created on first use and stopped in onDestroy.
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BaseURL.URL_GET_VEHICLE_WITH_ESTIMATE, response -> {
            showProgress(false);
            Log.d(TAG, "getVehicleTypes: response = " + response);
            try {
                JSONObject respObj = new JSONObject(response);
                // The reply must be a JSON object with a boolean "status" and a "result" array of
                // objects holding id, name, image and rate.
                if (respObj.getBoolean("status")) {
                    JSONArray dataArr = respObj.getJSONArray("result");
                    if (dataArr.length() > 0) {
                        mVehicleTypeList = new ArrayList<>();
                        // Any earlier vehicle choice is dropped, because the list behind it is
                        // replaced.
                        selectedVehicleType = null;
                        for (int i = 0; i < dataArr.length(); i++) {
                            VehicleType item = new VehicleType();
                            JSONObject obj = dataArr.getJSONObject(i);
                            item.setId(obj.getString("id"));
                            item.setName(obj.getString("name"));
                            item.setImage(obj.getString("image"));
                            item.setRate(obj.getString("rate"));
                            item.setSelected(false);
                            mVehicleTypeList.add(item);
                        }

                        mVehicleTypeAdapter = new VehicleTypeAdapter(mVehicleTypeList);
                        listVehicleTypes.setAdapter(mVehicleTypeAdapter);

                        mVehicleTypeAdapter.setOnItemClickListener(position -> {
                            // dataArr has one entry per list item, so this clears every item
                            // before marking the tapped one. Only one vehicle is selected at a
                            // time.
                            for (int i = 0; i < dataArr.length(); i++) {
                                mVehicleTypeList.get(i).setSelected(false);
                            }
                            mVehicleTypeList.get(position).setSelected(true);
                            mVehicleTypeAdapter.notifyDataSetChanged();
                            selectedVehicleType = mVehicleTypeList.get(position);
                        });

                        listVehicleTypes.setVisibility(View.VISIBLE);
                        // For Outstation, Continue is shown only once prices have arrived.
                        if (trip.getTripType().equals(OUTSTATION)) {
                            btnGetFair.setVisibility(View.GONE);
                            btnContinue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showProgress(false);
                        Log.e(TAG, "getVehicleTypes: Data array is empty");
                        Alerts.toast(context, "No Categories Found");
                    }
                } else {
                    Log.e(TAG, "getVehicleTypes: status is false");
                    // Falls back to a generic text when the reply carries no message.
                    Alerts.toast(context, respObj.optString("message", "No Categories Found"));
                }
            } catch (JSONException e) {
                showProgress(false);
                Log.e(TAG, "getVehicleTypes: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "getVehicleTypes", context);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formData = new HashMap<>();
                formData.put("user_id", Storage.userId(context));
                formData.put("pickup_latitude", String.valueOf(mFeqPickup.getLat()));
                formData.put("pickup_longitude", String.valueOf(mFeqPickup.getLng()));
                formData.put("dropup_latitude", String.valueOf(mFeqDropat.getLat()));
                formData.put("dropup_longitude", String.valueOf(mFeqDropat.getLng()));
                formData.put("number_people", "1");
                formData.put("ridetype", String.valueOf(trip.getTripType()));
                formData.put("return_status", String.valueOf(mReturnStatus));
                formData.put("retrun_date", String.valueOf(trip.getReturnDate()));
                formData.put("return_time", String.valueOf(trip.getReturnTime()));
                formData.put("retrun_hour", String.valueOf(trip.getHours()));
                formData.put("riderequest", String.valueOf(trip.getPickupDate()));
                formData.put("riderequest_time", String.valueOf(trip.getPickupTime()));
                formData.put("distance", String.valueOf(trip.getDistance()));
                formData.put("duration", String.valueOf(trip.getDuration()));
                // The place fields fall back to empty strings when a place is null.
                formData.put("pickup_place_id", mFeqPickup != null ? String.valueOf(mFeqPickup.getId()) : "");
                formData.put("dropat_place_id", mFeqDropat != null ? String.valueOf(mFeqDropat.getId()) : "");
                formData.put("pickup_address", mFeqPickup != null ? String.valueOf(mFeqPickup.getAddress()) : "");
                formData.put("dropat_address", mFeqDropat != null ? String.valueOf(mFeqDropat.getAddress()) : "");
                formData.put("pickup_area", mFeqPickup != null ? String.valueOf(mFeqPickup.getName()) : "");
                formData.put("dropat_area", mFeqDropat != null ? String.valueOf(mFeqDropat.getName()) : "");
                Log.d(TAG, "getVehicleTypes: formData = " + formData);
                return formData;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Builds the hour adapter. Each tap clears every hour, selects the tapped one, copies the
     * shown pickup date and time into the trip in API format, and refetches prices for that hour
     * count.
     */
    private void initRvAdapter() {
        mHourTypeAdapter = new HourTypeAdapter(mHourTypeList);
        mHourTypeAdapter.setOnItemClickListener(position -> {
            for (HourType hourType : mHourTypeList) {
                hourType.setSelected(false);
            }
            selectHour(position);
            listVehicleTypes.setVisibility(View.GONE);
            progressVehicleTypes.setVisibility(View.VISIBLE);
            String pickupDate = fieldPickupDate.getText().toString();
            String pickupTime = fieldPickupTime.getText().toString();
            trip.setPickupDate(TimeUtils.convertDate(pickupDate, "dd/MM/yyyy", "yyyy-MM-dd"));
            trip.setPickupTime(TimeUtils.convertDate(pickupTime, "hh:mm a", "HH:mm"));
            getVehicleTypes();
        });
        listHourTypes.setAdapter(mHourTypeAdapter);
    }

    /**
     * Expects a valid adapter position from 0 to 11; it marks that entry, refreshes the row, and
     * stores the hour in the trip as text for the request.
     */
    private void selectHour(int position) {
        mHourTypeList.get(position).setSelected(true);
        mHourTypeAdapter.notifyDataSetChanged();
        selectedHourType = mHourTypeList.get(position);
        trip.setHours(String.valueOf(selectedHourType.getHour()));
    }

    /**
     * Toggles only the vehicle-list spinner; callers show or hide the grid themselves.
     */
    private void showProgress(boolean show) {
        if (show)
            progressVehicleTypes.setVisibility(View.VISIBLE);
        else
            progressVehicleTypes.setVisibility(View.GONE);
    }

    /**
     * Now on the date shown in the field (dd/MM/yyyy), so that a time picked for a later day is
     * compared on that day and an earlier hour passes.
     */
    private static Calendar onDateShown(TextView field) {
        // Expects exactly the dd/MM/yyyy text that initDateFields and the date pickers write. For
        // example, "07/03/…" gives day 7 and month index 2, because Calendar months start at 0.
        // Other text makes parseInt or the array index throw.
        String[] date = field.getText().toString().split("/");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
        return calendar;
    }

    /**
     * Resets all four date and time fields to now in display format, which the parsers in
     * onDateShown and the convertDate calls expect.
     */
    private void initDateFields() {
        String currentDate = TimeUtils.getCurrentDate("dd/MM/yyyy");
        String currentTime = TimeUtils.getCurrentDate("hh:mm a");
        fieldPickupDate.setText(currentDate);
        fieldReturnDate.setText(currentDate);
        fieldPickupTime.setText(currentTime);
        fieldReturnTime.setText(currentTime);
    }

    /**
     * Asks for confirmation, then POSTs the trip's drop-off place name and coordinates, with the
     * instruction text as details, to the favorite endpoint. A true "response" hides the star
     * button, so the place cannot be added twice from this sheet; otherwise the reply's "msg" is
     * shown.
     */
    private void addToFav() {

        new AlertDialog.Builder(context)
                .setMessage("Do you want to add this location to your favorites?")
                .setPositiveButton("Add", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    showProgressFav(true);
                    RequestQueue queue = getRequestQueue();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            BaseURL.URL_SAVE_FAVORITE_PLACE, response -> {
                        // The dialog is closed before parsing, so a JSON error still leaves it
                        // dismissed.
                        showProgressFav(false);
                        Log.d(TAG, "addToFav: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            if (respObj.getBoolean("response")) {
                                Alerts.toast(context, "Added successfully");
                                btnAddToFAv.setVisibility(View.GONE);
                            } else {
                                Alerts.toast(context, respObj.getString("msg"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "addToFav: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                        showProgressFav(false);
                        Alerts.handleVolleyError(error, "addToFav", context);
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> formData = new HashMap<>();
                            formData.put("user_id", Storage.userId(context));
                            formData.put("place_name", trip.getDropAtPlace());
                            formData.put("place_latitude", String.valueOf(trip.getDropAtLocation().getLatitude()));
                            formData.put("place_longitude", String.valueOf(trip.getDropAtLocation().getLongitude()));
                            formData.put("placedetails", Objects.requireNonNull(fieldInstruction.getText()).toString());
                            Log.d(TAG, "getParams: addToFav -> formData = " + formData);
                            return formData;
                        }
                    };
                    queue.add(stringRequest);
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * Shows or hides the non-cancellable favorite progress dialog created in onCreateView.
     */
    private void showProgressFav(boolean show) {
        if (show)
            progressDialogFav.show();
        else
            progressDialogFav.dismiss();
    }

    /**
     * The list and its adapter are assigned in the same response callback, so whenever the list
     * holds items the adapter exists and the selected vehicle is reset too.
     */
    private void clearVehicleSelection() {
        if (mVehicleTypeList != null && mVehicleTypeList.size() > 0) {
            for (VehicleType type : mVehicleTypeList) {
                type.setSelected(false);
            }
            if (mVehicleTypeAdapter != null) {
                mVehicleTypeAdapter.notifyDataSetChanged();
                selectedVehicleType = null;
            }
        }
    }

    /**
     * Before initRvAdapter runs, the adapter is null, so the flags are cleared but the list is not
     * refreshed and selectedHourType is left as it is.
     */
    private void clearHourSelection() {
        if (mHourTypeList != null && mHourTypeList.size() > 0) {
            for (HourType type : mHourTypeList) {
                type.setSelected(false);
            }
            if (mHourTypeAdapter != null) {
                mHourTypeAdapter.notifyDataSetChanged();
                selectedHourType = null;
            }
        }
    }

    /**
     * Checking id -1 empties the group, and the radio listener's last branch then sets one way and
     * shows Continue.
     */
    private void clearReturnStatusSelection() {
        rgReturnStatus.check(-1);
    }
}
