/*
 * Holds one recorded trip. It keeps who recorded it (android_id, email), when, which car or cars,
 * and start and end coordinates, times and addresses. It also keeps distance with distance_type
 * and value_type, parking and toll amounts, memo, purpose, type, a local_cache_id and the route as
 * a list of LatLng points. It has no logic of its own: each field is read and written through a
 * plain getter and setter pair. No field is initialised, so object fields are null and numbers are
 * zero until set.
 */
package app.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;

import org.json.JSONArray;

public class Trip2 {

    private String android_id, email;
    private long timestamp;

    private String car;
    /**
     * cars is an org.json JSONArray kept alongside the single car string. The two are independent,
     * and nothing here keeps them in step.
     */
    private JSONArray cars;

    /**
     * Coordinates, parking and toll are doubles, while end_time, start_time and distance are
     * longs. distance therefore holds whole numbers only, and any fraction is dropped before
     * setDistance is called.
     */
    private double end_lat, end_lon, parking, start_lat, start_lon, toll;
    private long end_time, start_time, distance;

    private String memo, purpose, type, local_cache_id;
    /**
     * The route is an ordered LinkedList of Google Maps LatLng points. getRoute returns that same
     * list, so appending points through it extends this trip's route, and setRoute keeps the
     * caller's list rather than copying it.
     */
    private LinkedList<LatLng> route;

    private String start_address, end_address;
    private int distance_type;
    private float value_type;

    public String getAndroid_id() {
        return android_id;
    }

    public String getCar() {
        return car;
    }

    public JSONArray getCars() {
        return cars;
    }

    public long getDistance() {
        return distance;
    }

    public int getDistance_type() {
        return distance_type;
    }

    public String getEmail() {
        return email;
    }

    public String getEnd_address() {
        return end_address;
    }

    public double getEnd_lat() {
        return end_lat;
    }

    public double getEnd_lon() {
        return end_lon;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getLocal_cache_id() {
        return local_cache_id;
    }

    public String getMemo() {
        return memo;
    }

    public double getParking() {
        return parking;
    }

    public String getPurpose() {
        return purpose;
    }

    public LinkedList<LatLng> getRoute() {
        return route;
    }

    public String getStart_address() {
        return start_address;
    }

    public double getStart_lat() {
        return start_lat;
    }

    public double getStart_lon() {
        return start_lon;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getToll() {
        return toll;
    }

    public String getType() {
        return type;
    }

    public float getValue_type() {
        return value_type;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setCars(JSONArray cars) {
        this.cars = cars;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setDistance_type(int distance_type) {
        this.distance_type = distance_type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public void setEnd_lat(double end_lat) {
        this.end_lat = end_lat;
    }

    public void setEnd_lon(double end_lon) {
        this.end_lon = end_lon;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setLocal_cache_id(String local_cache_id) {
        this.local_cache_id = local_cache_id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setParking(double parking) {
        this.parking = parking;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setRoute(LinkedList<LatLng> route) {
        this.route = route;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public void setStart_lat(double start_lat) {
        this.start_lat = start_lat;
    }

    public void setStart_lon(double start_lon) {
        this.start_lon = start_lon;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToll(double toll) {
        this.toll = toll;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue_type(float value_type) {
        this.value_type = value_type;
    }
}
