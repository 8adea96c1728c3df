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
    private String path;
    private String name;
    private String severityText;
    private String info;
    private int severity;
    private int level;

    public static String decode(String s) {
        return s;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /** The type that the engine gives an entry (below 0: its error) is the entry's result code. */
    public void setType(int type) {
        this.resultCode = type;
    }

    public int getType() {
        return resultCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilePath(String filePath) {
        this.path = filePath;
    }

    public String getPath() {
        return path;
    }

    /** The name of what was found. */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverityText(String severityText) {
        this.severityText = severityText;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setInfo(String info) {
        this.info = info;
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
