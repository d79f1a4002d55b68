/*
 * Holds one group member who has a car. It adds two phone fields and three car_* fields to
 * GroupMember. It also overrides that class's position, bearing, speed, name, picture, alert,
 * last-online and user id accessors so they use fields declared here. A CarMember can be passed
 * anywhere a GroupMember is expected, and calls to those overridden getters and setters reach
 * these fields.
 */
package app.data;

public class CarMember extends GroupMember {
    /**
     * The two phone fields and three car_* fields exist only in this class. Nothing here links
     * them to GroupMember's own alert_user_* fields.
     */
    private String driver_phone;
    private String other_phone;
    private String car_plate;
    private String car_color;
    private String car_name;
    private boolean is_on_alert;
    private float bear, speed;
    private double lat, lon;
    private String userID;
    private String name;
    private String pic_name;
    /**
     * fb_token is separate from GroupMember's firebase_token. getFb_token and setFb_token are new
     * methods, not overrides, so the inherited getFirebase_token still returns the superclass
     * field.
     */
    private String fb_token;
    private long last_online;

    @Override
    public float getBear() {
        return bear;
    }

    public String getCar_color() {
        return car_color;
    }

    public String getCar_name() {
        return car_name;
    }

    public String getCar_plate() {
        return car_plate;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public String getFb_token() {
        return fb_token;
    }

    @Override
    public long getLast_online() {
        return last_online;
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLon() {
        return lon;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getOther_phone() {
        return other_phone;
    }

    @Override
    public String getPic_name() {
        return pic_name;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public String getUserID() {
        return userID;
    }

    @Override
    public boolean isIs_on_alert() {
        return is_on_alert;
    }

    /**
     * Like every overridden setter in this class, this writes only CarMember's own field.
     * GroupMember's private bear keeps whatever it held before.
     */
    @Override
    public void setBear(float bear) {
        this.bear = bear;
    }

    public void setCar_color(String car_color) {
        this.car_color = car_color;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public void setCar_plate(String car_plate) {
        this.car_plate = car_plate;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public void setFb_token(String fb_token) {
        this.fb_token = fb_token;
    }

    @Override
    public void setIs_on_alert(boolean is_on_alert) {
        this.is_on_alert = is_on_alert;
    }

    @Override
    public void setLast_online(long last_online) {
        this.last_online = last_online;
    }

    @Override
    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setOther_phone(String other_phone) {
        this.other_phone = other_phone;
    }

    @Override
    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
