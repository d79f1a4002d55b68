/*
 * Holds one finance entry's name, type, tag, time, latitude, longitude, count and item array. All
 * are set once by the constructor and read through getters; there are no setters.
 */
package app.log;

import org.json.JSONArray;

public class FinanceEntry {
    private String name;
    private int type;
    private long time;
    private String tag;
    private double latitude;
    private double longitude;
    private int count;

    /**
     * items keeps the caller's JSONArray reference rather than a copy. Changes made through
     * getItems are therefore seen by every holder of that array.
     */
    public FinanceEntry(String name, int type, String tag, long time,
                        double lat, double lon, int count, JSONArray items){
        this.name = name;
        this.type = type;
        this.time = time;
        this.tag = tag;
        this.latitude = lat;
        this.longitude = lon;
        this.count = count;
        this.items = items;
    }
    private JSONArray items;

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public JSONArray getItems() {
        return items;
    }

    public int getCount() { return count; }

    public long getTime(){
        return time;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName(){ return name; }

    public double getLatitude() {
        return latitude;
    }
}
