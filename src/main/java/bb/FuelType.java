package bb;

/**
 * Fuel of a fuel fill, stored as Type1 (the position in add_combus_type).
 */
public enum FuelType {
    GASOLINA(0, "Gasolina"),
    ETANOL(1, "Etanol"),
    DIESEL(2, "Diesel"),
    GNV(3, "GNV"),
    ELETRICO(4, "Elétrico"),
    OUTRO(5, "Outro");

    private final int id;
    private final String name;

    FuelType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
