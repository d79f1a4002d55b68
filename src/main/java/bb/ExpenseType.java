package bb;

/**
 * Kind of a maintenance entry, stored as Type1 (the position in add_manut_type).
 */
public enum ExpenseType {
    TROCA_OLEO(0, "Troca de óleo"),
    PNEUS(1, "Pneus"),
    FREIOS(2, "Freios"),
    REVISAO(3, "Revisão"),
    LAVAGEM(4, "Lavagem"),
    OUTRO(5, "Outro");

    private final int id;
    private final String name;

    ExpenseType(int id, String name) {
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
