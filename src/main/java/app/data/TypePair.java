/*
 * Bundles an entry_type with two int codes, type1 and type2, taken by the constructor in that
 * order and replaceable through setters.
 */
package app.data;

public class TypePair {

    private int entry_type;

    private int type1;
    private int type2;

    /**
     * Argument order matches the fields, with entry_type first. TitledEntry's constructor differs:
     * it takes type2 before type1 and entrytype last.
     */
    public TypePair(int entry_type, int type1, int type2) {
        this.entry_type = entry_type;
        this.type1 = type1;
        this.type2 = type2;
    }

    public int getEntry_type() {
        return entry_type;
    }

    public int getType1() {
        return type1;
    }

    public int getType2() {
        return type2;
    }

    public void setEntry_type(int entry_type) {
        this.entry_type = entry_type;
    }

    public void setType1(int type1) {
        this.type1 = type1;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }
}
