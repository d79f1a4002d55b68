package bb;

/**
 * Kind of an other expense, stored as Type1 (the position in add_despesa_type2).
 */
public enum OtherExpenseType {
    ALIMENTACAO(0, "Alimentação"),
    ALUGUEL(1, "Aluguel do carro"),
    SEGURO(2, "Seguro"),
    IMPOSTOS(3, "Impostos"),
    ESTACIONAMENTO(4, "Estacionamento"),
    PEDAGIO(5, "Pedágio"),
    TELEFONE(6, "Telefone"),
    OUTRO(7, "Outro");

    private final int id;
    private final String name;

    OtherExpenseType(int id, String name) {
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
