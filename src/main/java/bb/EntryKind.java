package bb;

/**
 * Kind of a finance entry, stored as EntryType in financial.json.
 */
public enum EntryKind {
    GANHO(0, "Ganho"),
    ABASTECIMENTO(1, "Abastecimento"),
    MANUTENCAO(2, "Manutenção"),
    OUTRAS(3, "Outros");

    private final int id;
    private final String name;

    EntryKind(int id, String name) {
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
