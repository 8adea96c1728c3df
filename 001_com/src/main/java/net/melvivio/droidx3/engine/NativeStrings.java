package net.melvivio.droidx3.engine;

/**
 * One entry of the engine's results (a scanned app or file and what was found), and the engine's
 * hidden strings: their literals are blank in this tree, and decode hands a string back as it is
 * given.
 */
public class NativeStrings {

    private int resultCode;
    private String packageName;
    private String label;

    public static String decode(Object s) {
        return (String) s;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /** The entry's code is the package it concerns. */
    public void setCode(String code) {
        this.packageName = code;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
