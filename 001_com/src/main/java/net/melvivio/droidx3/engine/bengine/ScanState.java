/*
 * Holds the inputs and outputs of one engine job as plain mutable fields that ScanThread fills
 * while it runs. The same type also serves as a progress message: ScanThread builds separate
 * instances with mode 12, whose object count, return code and label give the total, the position
 * and the item title. Nothing is synchronized, so a reader on another thread should wait for
 * ScanThread's listener callback before reading.
 */
package net.melvivio.droidx3.engine.bengine;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.engine.ScanItem;

public class ScanState {

    public final EngineUpdater engine;

	private int objectCount;
	/**
	 * Selects the work ScanThread does; ScanThread rewrites it to -2 for folder requests and to -1
	 * for mode 2.
	 */
	private int mode;
	private int status;
	private ArrayList<NativeStrings> results;
	private ArrayList<ScanItem> details;

	private int progress;
	private int returnCode;
	private String label;
	private String source;
	private ArrayList<String> folders;
	
    /**
     * Starts with mode and status at -1 and every list and string null, so a caller must set a
     * list before adding to what its getter returns.
     */
    public ScanState(final EngineUpdater engine) {
        this.engine = engine;
		objectCount = 0;
		mode = -1;
		status = -1;
		results = null;
		details = null;

		progress = 0;
		returnCode = 0;
		label = null;
		source = null;
		folders = null;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setStatus(int value) {
		this.status = value;
	}

	public void setSource(String value) {
		this.source = value;
	}

	public void setDetails(ArrayList value) {
		this.details = value;
	}

	public void setMode(int value) {
		this.mode = value;
	}

	public String getSource() {
		return source;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public void setResults(ArrayList value) {
		this.results = value;
	}

	public void setProgress(int value) {
		this.progress = value;
	}

	public ArrayList getDetails() {
		return details;
	}

	public void setFolders(ArrayList value) {
		this.folders = value;
	}

	public int getMode() {
		return mode;
	}

	public void setReturnCode(int value) {
		this.returnCode = value;
	}

	public void setObjectCount(int value) {
		this.objectCount = value;
	}

	public ArrayList getFolders() {
		return folders;
	}

	public int getObjectCount() {
		return objectCount;
	}

	public String getLabel() {
		return label;
	}

	public int getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	public ArrayList getResults() {
		return results;
	}
}
