package bb;

/**
 * Finds the category of a stored Type1 for each entry kind that has named categories.
 */
public class CategoryLookup {

    public static IncomeSource incomeCategory(int id) {
        for (IncomeSource source : IncomeSource.values()) {
            if (source.getId() == id) return source;
        }
        return null;
    }

    public static ExpenseType maintenanceCategory(int id) {
        for (ExpenseType type : ExpenseType.values()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static OtherExpenseType otherCategory(int id) {
        for (OtherExpenseType type : OtherExpenseType.values()) {
            if (type.getId() == id) return type;
        }
        return null;
    }
}
