package bb;

/**
 * App of an app earning, stored as Type2 (the position in add_app_type).
 */
public enum ExpenseSource {
    UBER(0, "Uber"),
    NOVENTA_E_NOVE(1, "99"),
    CABIFY(2, "Cabify"),
    INDRIVER(3, "inDriver"),
    OUTRO(4, "Outro");

    private final int id;
    private final String name;

    ExpenseSource(int id, String name) {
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
