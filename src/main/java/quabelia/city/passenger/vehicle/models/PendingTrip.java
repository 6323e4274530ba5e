/*
 * Mutable holder for one trip's details: text fields for ids, places, counts, cost and return
 * data, plus pickup and drop Location objects and the PolylineOptions of a route. It is filled
 * either all at once through the 19-argument constructor or piece by piece through setters after
 * the empty constructor. Nothing is checked, parsed or converted, so each getter returns exactly
 * what was stored, null included, and no field is derived from another.
 */
package quabelia.city.passenger.vehicle.models;

import android.location.Location;

import com.google.android.gms.maps.model.PolylineOptions;

public class PendingTrip {
    /**
     * Values such as distance, cost, hours and numberOfPeople are kept as text, so any arithmetic
     * needs a parse first; Double.parseDouble turns "120.50" into 120.5 but throws on an empty
     * string or null.
     */
    private String rideId, distance, duration, vehicleType, paymentType, driverId, tripType, pickUpPlace, dropAtPlace,
            address, numberPlace, numberOfPeople, cost, returnDate, hours,vehicleImage;
    private String driverName;
    /**
     * Both Locations are stored by reference, so a caller that later changes its Location object
     * also changes what this trip returns.
     */
    private Location pickUpLocation, dropAtLocation;
    /**
     * Also held by reference: points added to the passed PolylineOptions after construction show
     * up in getPolylineOptions.
     */
    private PolylineOptions polylineOptions;

    /**
     * Leaves every field null; a trip built this way has content only through the setters.
     */
    public PendingTrip() {

    }

    /**
     * Arguments are positional and the first sixteen are consecutive Strings in field-declaration
     * order, so swapping two of them, say distance and duration, still compiles and silently
     * stores each in the other's field.
     */
    public PendingTrip(String rideId, String distance, String duration, String vehicleType, String paymentType, String driverId,
                       String tripType, String pickUpPlace, String dropAtPlace, String address, String numberPlace,
                       String numberOfPeople, String cost, String returnDate, String hours, String vehicleImage, Location pickUpLocation,
                       Location dropAtLocation, PolylineOptions polylineOptions) {
        this.rideId = rideId;
        this.distance = distance;
        this.duration = duration;
        this.vehicleType = vehicleType;
        this.paymentType = paymentType;
        this.driverId = driverId;
        this.tripType = tripType;
        this.pickUpPlace = pickUpPlace;
        this.dropAtPlace = dropAtPlace;
        this.address = address;
        this.numberPlace = numberPlace;
        this.numberOfPeople = numberOfPeople;
        this.cost = cost;
        this.returnDate = returnDate;
        this.hours = hours;
        this.vehicleImage = vehicleImage;
        this.pickUpLocation = pickUpLocation;
        this.dropAtLocation = dropAtLocation;
        this.polylineOptions = polylineOptions;
        }

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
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

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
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

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumberPlace() {
        return numberPlace;
    }

    public void setNumberPlace(String numberPlace) {
        this.numberPlace = numberPlace;
    }

    public String getNumberOfPeople() {
        return numberOfPeople;
    }

    public void setNumberOfPeople(String numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    /**
     * Returns the stored instance itself rather than a copy, so changes made through it reach this
     * trip.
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
     * Same reference that was stored, or null if neither the constructor nor the setter supplied
     * one.
     */
    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public void setPolylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }
}
