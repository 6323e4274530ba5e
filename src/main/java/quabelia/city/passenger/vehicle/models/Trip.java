/*
 * A plain data holder with setters and getters and no logic. Every value is stored as a String,
 * even numbers such as cost, hours and the coordinates, so callers parse them when needed. Gson
 * writes only the non-transient fields, and any key missing from the JSON leaves its field null.
 */
package quabelia.city.passenger.vehicle.models;

import android.location.Location;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A trip being booked, passed between the ride screens as JSON. vehicleType, paymentType and
 * driverId hold ids; pickupDate and returnDate are yyyy-MM-dd, pickupTime and returnTime HH:mm.
 * The Locations and the route belong to the screen holding the object and are left out of the
 * JSON: a screen that reads a Trip from JSON rebuilds its Locations from the coordinate strings.
 */
public class Trip {
    /**
     * All of these start null. dropUpLat and dropUpLong hold the drop point, in the same string
     * form as the pick-up pair.
     */
    private String distance, duration, pickUpPlace, dropAtPlace, pickUpLat, pickUpLong, dropUpLat, dropUpLong,
            address, numberOfPeople, vehicleType, cost, vehicleImage, paymentType, driverId, rideId, tripType,
            pickupDate, pickupTime, returnDate, returnTime, hours;
    /**
     * Transient, so Gson skips them. After a round trip through JSON these are null until the
     * reading screen sets them again.
     */
    private transient Location pickUpLocation, dropAtLocation, driverInitLocation;
    /**
     * Also transient: the drawn route does not survive serialisation and must be rebuilt or set
     * again.
     */
    private transient PolylineOptions polylineOptions;

    /**
     * The no-argument constructor lets Gson create an instance and fill it field by field.
     */
    public Trip() {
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

    public String getPickUpPlace() {
        return pickUpPlace;
    }

    public void setPickUpPlace(String pickUpPlace) {
        this.pickUpPlace = pickUpPlace;
    }

    public String getDropAtPlace() {
        return dropAtPlace;
    }

    public void setDropAtPlace(String dropAtPlace) {
        this.dropAtPlace = dropAtPlace;
    }

    public String getPickUpLat() {
        return pickUpLat;
    }

    /**
     * Nothing ties this string to pickUpLocation: setting one leaves the other unchanged, so
     * callers keep them in step.
     */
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

    /**
     * Together with setDropUpLong, this is the string form of the drop point that survives JSON.
     */
    public void setDropUpLat(String dropUpLat) {
        this.dropUpLat = dropUpLat;
    }

    public String getDropUpLong() {
        return dropUpLong;
    }

    public void setDropUpLong(String dropUpLong) {
        this.dropUpLong = dropUpLong;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumberOfPeople() {
        return numberOfPeople;
    }

    public void setNumberOfPeople(String numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCost() {
        return cost;
    }

    /**
     * The value is stored exactly as given, with no parsing or formatting.
     */
    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getRideId() {
        return rideId;
    }

    /**
     * A rideId is only known once the server has accepted a booking; before that it is null.
     */
    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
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

    public String getHours() {
        return hours;
    }

    /**
     * Hours are kept as text, for example "4" for a four-hour rental.
     */
    public void setHours(String hours) {
        this.hours = hours;
    }

    public Location getPickUpLocation() {
        return pickUpLocation;
    }

    /**
     * Setting this does not update pickUpLat or pickUpLong; the JSON form only sees those strings.
     */
    public void setPickUpLocation(Location pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public Location getDropAtLocation() {
        return dropAtLocation;
    }

    public void setDropAtLocation(Location dropAtLocation) {
        this.dropAtLocation = dropAtLocation;
    }

    public Location getDriverInitLocation() {
        return driverInitLocation;
    }

    public void setDriverInitLocation(Location driverInitLocation) {
        this.driverInitLocation = driverInitLocation;
    }

    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    /**
     * Transient like the Locations, so it is held only by the screen that set it.
     */
    public void setPolylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }
}
