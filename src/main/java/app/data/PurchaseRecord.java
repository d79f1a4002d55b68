/*
 * Holds one purchase entry: a name and a status string, an int buy_type, a has_name flag, a double
 * value and three long fields, tte, timestamp_referr and timestamp_update, each stored and
 * returned unchanged. Nothing here ties has_name to whether name is set, and the longs carry no
 * unit or epoch of their own.
 */
package app.data;

public class PurchaseRecord {

    private String name, status;

    private int buy_type;

    private boolean has_name;

    private double value;

    /**
     * Primitive longs that read 0 until set, so an unset time cannot be told apart from a stored
     * zero.
     */
    private long tte, timestamp_referr, timestamp_update;

    public int getBuy_type() {
        return buy_type;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp_referr() {
        return timestamp_referr;
    }

    public long getTimestamp_update() {
        return timestamp_update;
    }

    public long getTte() {
        return tte;
    }

    public double getValue() {
        return value;
    }

    public boolean isHas_name() {
        return has_name;
    }

    public void setBuy_type(int buy_type) {
        this.buy_type = buy_type;
    }

    public void setHas_name(boolean has_name) {
        this.has_name = has_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp_referr(long timestamp_referr) {
        this.timestamp_referr = timestamp_referr;
    }

    public void setTimestamp_update(long timestamp_update) {
        this.timestamp_update = timestamp_update;
    }

    public void setTte(long tte) {
        this.tte = tte;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
