/*
 * Model of one ride as exchanged through Gson: each @SerializedName binds a field to a JSON key,
 * and the unannotated fields (isRideComplete, id, place, distance, duration, amount, brand, model,
 * color, otp) use their own names as keys under Gson's default naming. Nearly every value is a
 * String, coordinates included, so any math needs a parse first. Transient fields hold map objects
 * that Gson skips both when reading and writing, so they come only from the constructor or
 * setters. Gson builds instances through the empty constructor and fills fields by reflection, so
 * the setters and the 45-argument constructor serve code that assembles or adjusts a Ride by hand.
 */
package quabelia.city.passenger.vehicle.models;

import android.location.Location;

import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.annotations.SerializedName;

public class Ride {

    /**
     * Primitive, so a payload without an isRideComplete key leaves it false rather than null.
     */
    private boolean isRideComplete;
    // Screen state, not part of the ride's JSON: the screens rebuild it from the coordinate strings
    // (Gson can't take Location apart off a device).
    private transient Location pickUpLocation, dropAtLocation;
    private transient PolylineOptions polylineOptions;
    /**
     * Read from the plain "id" key; uniqueId is filled from a separate key (rideuniqueno), so the
     * two values are not interchangeable.
     */
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("pickup_name")
    private String pickUpAddress;
    /**
     * Gson matches keys character for character, so respelling this annotation, or the dropup_
     * coordinate keys below, would stop these fields from being filled from the keys they read
     * now.
     */
    @SerializedName("dropup_name")
    private String dropUpAddress;
    /**
     * Coordinates are held as text; Gson's String handling also accepts a JSON number, turning
     * 12.97 into "12.97", so building a Location needs Double.parseDouble, which fails on null or
     * an empty value.
     */
    @SerializedName("pickup_latitude")
    private String pickUpLat;
    @SerializedName("pickup_longitude")
    private String pickUpLong;
    @SerializedName("dropup_latitude")
    private String dropUpLat;
    @SerializedName("dropup_longitude")
    private String dropUpLong;
    @SerializedName("driver_name")
    private String driverName;
    @SerializedName("driver_phone")
    private String driverContactNo;
    private String place;
    /**
     * The passenger count arrives as text under number_people and must be parsed before it can be
     * compared or added.
     */
    @SerializedName("number_people")
    private String totalPassengers;
    /**
     * Read verbatim from keys distance, duration and amount; no unit or currency is attached or
     * checked here.
     */
    private String distance, duration, amount;
    @SerializedName("tripimage")
    private String tripImage;
    /**
     * No set of allowed values is enforced for status or paymentStatus; whatever string the
     * payload holds is kept and compared elsewhere as is.
     */
    @SerializedName("status_ride")
    private String status;
    @SerializedName("status_payment")
    private String paymentStatus;
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("id_payment_method")
    private String paymentMethodId;
    /**
     * Like the dropup keys, "retrun_date" and "retrun_hour" must keep this exact spelling for Gson
     * to keep filling these fields.
     */
    @SerializedName("retrun_date")
    private String returnDate;
    @SerializedName("retrun_hour")
    private String returnHour;
    /**
     * The field and its accessors, getReturnSatus and setReturnSatus, share this spelling, so
     * renaming one side alone breaks callers.
     */
    @SerializedName("return_status")
    private String returnSatus;
    /**
     * Outside the 45-argument constructor: only Gson or setStoreUpiId fills it, otherwise it stays
     * null.
     */
    @SerializedName("upi_id")
    private String storeUpiId;

    /**
     * A separate key from retrun_hour, so both can be present at once; it is also outside the big
     * constructor.
     */
    @SerializedName("return_time")
    private String returnTime;

    /**
     * Pairs with requestedDate (riderequest) below; like returnTime it is filled only by Gson or
     * its setter.
     */
    @SerializedName("riderequest_time")
    private String requestedTime;

    /**
     * Read from ridetype; accessors keep the rydeType spelling.
     */
    @SerializedName("ridetype")
    private String rydeType;
    @SerializedName("rideuniqueno")
    private String uniqueId;
    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("riderequest")
    private String requestedDate;
    /**
     * Holds the value of vehicle_type_id, while the readable name comes from vehicle_type_name
     * into vehicleTypeName.
     */
    @SerializedName("vehicle_type_id")
    private String vehicleType;
    @SerializedName("vehicle_image")
    private String vehicleImage;
    @SerializedName("vehicle_type_name")
    private String vehicleTypeName;
    @SerializedName("user_fullname")
    private String customerName;
    @SerializedName("user_phone")
    private String customerPhone;
    @SerializedName("driver_image")
    private String driverImage;
    /**
     * Unannotated, so read from keys brand, model, color and otp; otp stays a String, so a value
     * sent as text like "0421" keeps its leading zero.
     */
    private String brand, model, color, otp;
    @SerializedName("number_plate")
    private String numberPlate;
    /**
     * locationx feeds driverLat and locationy feeds driverLng; swapping these two annotations
     * would swap the driver's coordinates.
     */
    @SerializedName("locationx")
    private String driverLat;
    @SerializedName("locationy")
    private String driverLng;
    /**
     * Rating kept as text; a numeric comparison needs a parse first.
     */
    @SerializedName("driver_rating")
    private String driverRating;

    /**
     * Also transient and not in the big constructor, so only setDriverInitLocation fills it; after
     * any JSON round trip it is null.
     */
    private transient Location driverInitLocation;

    /**
     * Gson creates instances through this constructor and then sets fields directly; every field
     * starts null and isRideComplete starts false.
     */
    public Ride() {

    }

    /**
     * Plain accessor pair for the upi_id value, kept outside the big constructor's parameter list.
     */
    public String getStoreUpiId() {
        return storeUpiId;
    }

    public void setStoreUpiId(String storeUpiId) {
        this.storeUpiId = storeUpiId;
    }

    /**
     * After the first four arguments come 41 consecutive Strings in declaration order, so swapping
     * pickUpLat and pickUpLong still compiles and stores the coordinates reversed; storeUpiId,
     * returnTime, requestedTime and driverInitLocation are not taken and stay null until set.
     */
    public Ride(boolean isRideComplete, Location pickUpLocation, Location dropAtLocation, PolylineOptions polylineOptions, String id, String userId, String pickUpAddress, String dropUpAddress, String pickUpLat, String pickUpLong, String dropUpLat, String dropUpLong, String driverName, String driverContactNo, String place, String totalPassengers, String distance, String duration, String amount, String tripImage, String status, String paymentStatus, String storeId, String paymentMethodId, String returnDate, String returnHour, String returnSatus, String rydeType, String uniqueId, String createdDate, String requestedDate, String vehicleType, String vehicleImage, String vehicleTypeName, String customerName, String customerPhone, String driverImage, String brand, String model, String color, String otp, String numberPlate, String driverLat, String driverLng, String driverRating) {
        this.isRideComplete = isRideComplete;
        this.pickUpLocation = pickUpLocation;
        this.dropAtLocation = dropAtLocation;
        this.polylineOptions = polylineOptions;
        this.id = id;
        this.userId = userId;
        this.pickUpAddress = pickUpAddress;
        this.dropUpAddress = dropUpAddress;
        this.pickUpLat = pickUpLat;
        this.pickUpLong = pickUpLong;
        this.dropUpLat = dropUpLat;
        this.dropUpLong = dropUpLong;
        this.driverName = driverName;
        this.driverContactNo = driverContactNo;
        this.place = place;
        this.totalPassengers = totalPassengers;
        this.distance = distance;
        this.duration = duration;
        this.amount = amount;
        this.tripImage = tripImage;
        this.status = status;
        this.paymentStatus = paymentStatus;
        this.storeId = storeId;
        this.paymentMethodId = paymentMethodId;
        this.returnDate = returnDate;
        this.returnHour = returnHour;
        this.returnSatus = returnSatus;
        this.rydeType = rydeType;
        this.uniqueId = uniqueId;
        this.createdDate = createdDate;
        this.requestedDate = requestedDate;
        this.vehicleType = vehicleType;
        this.vehicleImage = vehicleImage;
        this.vehicleTypeName = vehicleTypeName;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.driverImage = driverImage;
        this.brand = brand;
        this.model = model;
        this.color = color;
        this.otp = otp;
        this.numberPlate = numberPlate;
        this.driverLat = driverLat;
        this.driverLng = driverLng;
        this.driverRating = driverRating;
    }

    /**
     * Getter isRideComplete() and setter setRideComplete() follow bean naming for a property
     * called rideComplete, while Gson uses the field name isRideComplete as the key.
     */
    public boolean isRideComplete() {
        return isRideComplete;
    }

    public void setRideComplete(boolean rideComplete) {
        isRideComplete = rideComplete;
    }

    /**
     * Returns the stored instance itself, so mutating it mutates this Ride's pickup point too.
     */
    public Location getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(Location pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public Location getDropAtLocation() {
        return dropAtLocation;
    }

    public void setDropAtLocation(Location dropAtLocation) {
        this.dropAtLocation = dropAtLocation;
    }

    /**
     * Transient, so a Ride rebuilt from JSON returns null here until a screen sets it again.
     */
    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public void setPolylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public String getDropUpAddress() {
        return dropUpAddress;
    }

    public void setDropUpAddress(String dropUpAddress) {
        this.dropUpAddress = dropUpAddress;
    }

    public String getPickUpLat() {
        return pickUpLat;
    }

    public void setPickUpLat(String pickUpLat) {
        this.pickUpLat = pickUpLat;
    }

    public String getPickUpLong() {
        return pickUpLong;
    }

    public void setPickUpLong(String pickUpLong) {
        this.pickUpLong = pickUpLong;
    }

    public String getDropUpLat() {
        return dropUpLat;
    }

    public void setDropUpLat(String dropUpLat) {
        this.dropUpLat = dropUpLat;
    }

    public String getDropUpLong() {
        return dropUpLong;
    }

    public void setDropUpLong(String dropUpLong) {
        this.dropUpLong = dropUpLong;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverContactNo() {
        return driverContactNo;
    }

    public void setDriverContactNo(String driverContactNo) {
        this.driverContactNo = driverContactNo;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getTotalPassengers() {
        return totalPassengers;
    }

    public void setTotalPassengers(String totalPassengers) {
        this.totalPassengers = totalPassengers;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTripImage() {
        return tripImage;
    }

    public void setTripImage(String tripImage) {
        this.tripImage = tripImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public String getReturnHour() {
        return returnHour;
    }

    public void setReturnHour(String returnHour) {
        this.returnHour = returnHour;
    }

    /**
     * Returns the return_status value under the field's own spelling.
     */
    public String getReturnSatus() {
        return returnSatus;
    }

    public void setReturnSatus(String returnSatus) {
        this.returnSatus = returnSatus;
    }

    /**
     * Returns the ridetype value exactly as received.
     */
    public String getRydeType() {
        return rydeType;
    }

    public void setRydeType(String rydeType) {
        this.rydeType = rydeType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public void setRequestedTime(String requestedTime) {
        this.requestedTime = requestedTime;
    }

    /**
     * Returns the vehicle_type_id value, not the name; use getVehicleTypeName for that.
     */
    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(String driverImage) {
        this.driverImage = driverImage;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    /**
     * Returns the locationx text; the pair with getDriverLng must be parsed before it can place a
     * marker.
     */
    public String getDriverLat() {
        return driverLat;
    }

    public void setDriverLat(String driverLat) {
        this.driverLat = driverLat;
    }

    public String getDriverLng() {
        return driverLng;
    }

    public void setDriverLng(String driverLng) {
        this.driverLng = driverLng;
    }

    public String getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(String driverRating) {
        this.driverRating = driverRating;
    }

    /**
     * Null unless setDriverInitLocation was called on this instance, since Gson never fills it.
     */
    public Location getDriverInitLocation() {
        return driverInitLocation;
    }

    public void setDriverInitLocation(Location driverInitLocation) {
        this.driverInitLocation = driverInitLocation;
    }
}
