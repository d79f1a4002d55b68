/*
 * Pairs a title with three int codes, entrytype, type1 and type2, which are stored as given and
 * can be read or replaced through getters and setters.
 */
package app.data;

public class TitledEntry {

    private String title;

    private int entrytype;

    private int type1;
    private int type2;

    /**
     * Parameters come in the order title, type2, type1, entrytype, which differs from the field
     * order. For example, new TitledEntry("A", 5, 7, 2) gives type2 5, type1 7 and entrytype 2.
     */
    public TitledEntry(String title, int type2, int type1, int entrytype) {
        this.entrytype = entrytype;
        this.title = title;
        this.type1 = type1;
        this.type2 = type2;
    }

    public int getEntrytype() {
        return entrytype;
    }

    public String getTitle() {
        return title;
    }

    public int getType1() {
        return type1;
    }

    public int getType2() {
        return type2;
    }

    public void setEntrytype(int entrytype) {
        this.entrytype = entrytype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType1(int type1) {
        this.type1 = type1;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }
}
