/*
 * Holds plain string values in two groups of private fields, the lettered value fields and four
 * upper fields, each reached only through its own accessors. No method touches more than one
 * field, so call order matters only per field: a getter returns whatever its setter last stored,
 * or null if that setter was never called. Nothing is validated, copied or derived, and no static
 * state is kept, so two instances never see each other's values.
 */
package app.log;

public class ConfigStore {


    /**
     * Every value field starts as null, since none has an initializer and the class declares no
     * constructor; a getter read before its setter yields null.
     */
    private String valueA;
    private String valueB;
    private String valueC;
    private String valueD;
    private String valueE;
    private String valueF;
    private String valueG;
    private String valueH;
    private String valueI;
    private String valueJ;
    private String valueK;
    private String valueL;
    private String valueM;
    private String valueN;
    private String valueO;
    private String valueP;
    private String valueQ;
    private String valueR;
    private String valueS;
    private String valueT;
    private String valueU;
    private String valueV;
    private String valueW;
    private String valueX;
    private String valueY;
    private String valueZ;

    /**
     * The upper fields form a group apart from the value fields; setUpperA stores into upperA only
     * and leaves valueA untouched.
     */
    private String upperA;
    private String upperB;
    private String upperC;
    private String upperD;

    /**
     * Getters return the stored reference directly; because String is immutable, a caller cannot
     * alter the stored value through it.
     */
    public String getR() {
        return valueR;
    }

    public String getK() {
        return valueK;
    }

    public String getL() {
        return valueL;
    }

    /**
     * Setters overwrite without checks, so null, an empty string or a repeated value is stored as
     * given and the last call wins; for example setG("x") then setG(null) leaves getG returning
     * null.
     */
    public void setG(String g) {
        valueG = g;
    }

    public void setH(String h) {
        // Writing this.valueH rather than valueH changes nothing, as the parameter h does not
        // shadow the field.
        this.valueH = h;
    }

    public void setUpperC(String s) {
        upperC = s;
    }

    public void setUpperB(String s) {
        upperB = s;
    }

    public void setUpperD(String s) {
        upperD = s;
    }

    public void setX(String x) {
        this.valueX = x;
    }

    public void setUpperA(String s) {
        upperA = s;
    }

    public void setZ(String z) {
        this.valueZ = z;
    }

    public void setY(String y) {
        this.valueY = y;
    }

    public void setW(String w) {
        this.valueW = w;
    }

    public void setU(String u) {
        this.valueU = u;
    }

    public void setV(String v) {
        this.valueV = v;
    }

    public void setE(String e) {
        this.valueE = e;
    }

    public void setF(String f) {
        this.valueF = f;
    }

    public void setN(String n) {
        this.valueN = n;
    }

    public void setO(String o) {
        this.valueO = o;
    }

    public void setC(String c) {
        this.valueC = c;
    }

    public void setD(String d) {
        this.valueD = d;
    }

    public void setQ(String q) {
        this.valueQ = q;
    }

    public void setI(String i) {
        this.valueI = i;
    }

    public void setM(String m) {
        this.valueM = m;
    }

    public void setP(String p) {
        this.valueP = p;
    }

    public void setJ(String j) {
        this.valueJ = j;
    }

    public void setA(String a) {
        this.valueA = a;
    }

    public void setB(String b) {
        this.valueB = b;
    }

    public void setS(String s) {
        this.valueS = s;
    }

    public void setT(String t) {
        this.valueT = t;
    }

    public void setR(String r) {
        this.valueR = r;
    }

    public void setK(String k) {
        this.valueK = k;
    }

    public void setL(String l) {
        this.valueL = l;
    }

    public String getG() {
        return valueG;
    }

    public String getH() {
        return valueH;
    }

    public String getUpperC() {
        return upperC;
    }

    public String getUpperB() {
        return upperB;
    }

    public String getUpperD() {
        return upperD;
    }

    public String getX() {
        return valueX;
    }

    public String getUpperA() {
        return upperA;
    }

    public String getZ() {
        return valueZ;
    }

    public String getY() {
        return valueY;
    }

    public String getW() {
        return valueW;
    }

    public String getU() {
        return valueU;
    }

    public String getV() {
        return valueV;
    }

    public String getE() {
        return valueE;
    }

    public String getF() {
        return valueF;
    }

    public String getN() {
        return valueN;
    }

    public String getO() {
        return valueO;
    }

    public String getC() {
        return valueC;
    }

    public String getD() {
        return valueD;
    }

    public String getQ() {
        return valueQ;
    }

    public String getM() {
        return valueM;
    }

    public String getP() {
        return valueP;
    }

    public String getJ() {
        return valueJ;
    }

    public String getA() {
        return valueA;
    }

    public String getB() {
        return valueB;
    }

    public String getS() {
        return valueS;
    }

    public String getT() {
        return valueT;
    }
}
