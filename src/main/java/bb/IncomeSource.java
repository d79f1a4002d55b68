package bb;

/**
 * Source of an earning, stored as Type1 (the position in add_ganho_type2).
 */
public enum IncomeSource {
    APLICATIVOS(0, "Aplicativos"),
    PARTICULAR(1, "Particular"),
    GORJETA(2, "Gorjeta"),
    OUTRO(3, "Outro");

    private final int id;
    private final String name;

    IncomeSource(int id, String name) {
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
