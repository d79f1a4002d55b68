/*
 * Holds one vehicle sighting record: an id and timestamp, the vehicle's placa, marca, modelo and
 * cor, and a dataehora time. It also holds lat and lon, local and telefone strings, an int status,
 * android_id and email, and extra_info. It is built in one step through its all-fields
 * constructor, and afterwards any field can be replaced through its setter.
 */
package app.data;

public class VehicleSighting {

    private String id;
    private long timestamp;
    private String placa, marca, modelo, cor;
    private long dataehora;
    private double lat, lon;
    private String local, telefone;
    private int status;
    private String android_id, email;
    private String extra_info;

    // Constructor
    public VehicleSighting(String id, long timestamp, String placa, String marca,
                           String modelo, String cor, long dataehora, double lat,
                           double lon, String local, String telefone,
                           int status, String android_id, String email, String extra_info) {
        // Arguments are copied field by field in declaration order. The four String parameters in
        // a row (placa, marca, modelo, cor) and the two doubles lat and lon accept each other's
        // values without a compile error, so a swapped argument shows up only in the stored data.
        // There is no no-argument constructor, so every instance starts with all fifteen values
        // supplied.
        this.id = id;
        this.timestamp = timestamp;
        this.placa = placa;
        this.marca = marca;
        this.modelo = modelo;
        this.cor = cor;
        this.dataehora = dataehora;
        this.lat = lat;
        this.lon = lon;
        this.local = local;
        this.telefone = telefone;
        // status is a plain int, and nothing here limits its range, so any value passed in is
        // stored as given.
        this.status = status;
        this.android_id = android_id;
        this.email = email;
        this.extra_info = extra_info;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getCor() {
        return cor;
    }

    public long getDataehora() {
        return dataehora;
    }

    public String getEmail() {
        return email;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public String getLocal() {
        return local;
    }

    public double getLon() {
        return lon;
    }

    public String getMarca() {
        return marca;
    }

    public String getModelo() {
        return modelo;
    }

    public String getPlaca() {
        return placa;
    }

    public int getStatus() {
        return status;
    }

    public String getTelefone() {
        return telefone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public void setDataehora(long dataehora) {
        this.dataehora = dataehora;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
