/*
 * Holds five price values as strings, each set and returned unchanged. Nothing here parses,
 * formats or checks them, so they stay exactly the text the caller supplies.
 */
package app.data;

public class InstallmentPrice {

    /**
     * All five start null; being strings, they carry no numeric range or rounding rule of their
     * own.
     */
    private String totalReal, totalCents, instReal, instCents, instAmnt;

    public String getInstAmnt() {
        return instAmnt;
    }

    public String getInstCents() {
        return instCents;
    }

    public String getInstReal() {
        return instReal;
    }

    public String getTotalCents() {
        return totalCents;
    }

    public String getTotalReal() {
        return totalReal;
    }

    public void setInstAmnt(String instAmnt) {
        this.instAmnt = instAmnt;
    }

    public void setInstCents(String instCents) {
        this.instCents = instCents;
    }

    public void setInstReal(String instReal) {
        this.instReal = instReal;
    }

    public void setTotalCents(String totalCents) {
        this.totalCents = totalCents;
    }

    public void setTotalReal(String totalReal) {
        this.totalReal = totalReal;
    }
}
