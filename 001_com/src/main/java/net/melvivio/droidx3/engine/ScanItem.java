package net.melvivio.droidx3.engine;

/**
 * One progress or check report of the engine (its result code, what it concerns), and the
 * engine's hidden strings: their literals are blank in this tree, and decode hands a string back
 * as it is given.
 */
public class ScanItem {

    private int result;
    private String path;
    private String type;
    private String detail;

    public static String decode(String s) {
        return s;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /** The code that the engine reports is the item's result. */
    public void setCode(int code) {
        this.result = code;
    }

    public int getResult() {
        return result;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
