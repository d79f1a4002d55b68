/*
 * Holds one alert record as plain fields with paired getters and setters. The fields are an
 * alerted user's id, picture, name, two phone numbers and car name, plate and color, plus a group
 * id and name and the is_on_alert flag. No method derives or checks anything, so each getter
 * returns exactly what its setter last stored, and every field is null until it is set.
 */
package app.data;

public class AlertInfo {

    private String alert_user_id;
    private String alert_user_pic;
    private String alert_user_name;
    private String alert_user_phone;
    private String alert_user_other_phone;
    private String alert_user_car_name;
    private String alert_user_car_plate;
    private String alert_user_car_color;

    private String alert_group_id;
    private String alert_group_name;

    /**
     * A Boolean wrapper rather than a primitive, so it stays null until setIs_on_alert is called.
     * In that state, unboxing getIs_on_alert() straight into a boolean, as in if
     * (info.getIs_on_alert()), throws NullPointerException.
     */
    private Boolean is_on_alert;

    public String getAlert_group_id() {
        return alert_group_id;
    }

    public String getAlert_group_name() {
        return alert_group_name;
    }

    public String getAlert_user_car_color() {
        return alert_user_car_color;
    }

    public String getAlert_user_car_name() {
        return alert_user_car_name;
    }

    public String getAlert_user_car_plate() {
        return alert_user_car_plate;
    }

    public String getAlert_user_id() {
        return alert_user_id;
    }

    public String getAlert_user_name() {
        return alert_user_name;
    }

    public String getAlert_user_other_phone() {
        return alert_user_other_phone;
    }

    public String getAlert_user_phone() {
        return alert_user_phone;
    }

    public String getAlert_user_pic() {
        return alert_user_pic;
    }

    /**
     * Returns the wrapper as stored, which may be null; comparing with Boolean.TRUE.equals(...)
     * treats null as false.
     */
    public Boolean getIs_on_alert() {
        return is_on_alert;
    }

    public void setAlert_group_id(String alert_group_id) {
        this.alert_group_id = alert_group_id;
    }

    public void setAlert_group_name(String alert_group_name) {
        this.alert_group_name = alert_group_name;
    }

    public void setAlert_user_car_color(String alert_user_car_color) {
        this.alert_user_car_color = alert_user_car_color;
    }

    public void setAlert_user_car_name(String alert_user_car_name) {
        this.alert_user_car_name = alert_user_car_name;
    }

    public void setAlert_user_car_plate(String alert_user_car_plate) {
        this.alert_user_car_plate = alert_user_car_plate;
    }

    public void setAlert_user_id(String alert_user_id) {
        this.alert_user_id = alert_user_id;
    }

    public void setAlert_user_name(String alert_user_name) {
        this.alert_user_name = alert_user_name;
    }

    public void setAlert_user_other_phone(String alert_user_other_phone) {
        this.alert_user_other_phone = alert_user_other_phone;
    }

    public void setAlert_user_phone(String alert_user_phone) {
        this.alert_user_phone = alert_user_phone;
    }

    public void setAlert_user_pic(String alert_user_pic) {
        this.alert_user_pic = alert_user_pic;
    }

    public void setIs_on_alert(Boolean is_on_alert) {
        this.is_on_alert = is_on_alert;
    }
}
