package net.melvivio.droidx3.engine.bengine;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.engine.ScanItem;

public class ScanState {

    public final EngineUpdater engine;

	private int objectCount;
	private int mode;
	private int status;
	private ArrayList<NativeStrings> results;
	private ArrayList<ScanItem> details;

	private int progress;
	private int returnCode;
	private String label;
	private String source;
	private ArrayList<String> folders;
	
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

	public static int getReturnCode(ScanState state) {
		return state.returnCode;
	}

	public static int setStatus(ScanState state, int value) {
		state.status = value;
		return value;
	}

	public static String setSource(ScanState state, String value) {
		state.source = value;
		return value;
	}

	public static ArrayList setDetails(ScanState state, ArrayList value) {
		state.details = value;
		return value;
	}

	public static int setMode(ScanState state, int value) {
		state.mode = value;
		return value;
	}

	public static String getSource(ScanState state) {
		return state.source;
	}

	public static String setLabel(ScanState state, String value) {
		state.label = value;
		return value;
	}

	public static ArrayList setResults(ScanState state, ArrayList value) {
		state.results = value;
		return value;
	}

	public static int setProgress(ScanState state, int value) {
		state.progress = value;
		return value;
	}

	public static ArrayList getDetails(ScanState state) {
		return state.details;
	}

	public static ArrayList setFolders(ScanState state, ArrayList value) {
		state.folders = value;
		return value;
	}

	public static int getMode(ScanState state) {
		return state.mode;
	}

	public static int setReturnCode(ScanState state, int value) {
		state.returnCode = value;
		return value;
	}

	public static int setObjectCount(ScanState state, int value) {
		state.objectCount = value;
		return value;
	}

	public static ArrayList getFolders(ScanState state) {
		return state.folders;
	}

	public static int getObjectCount(ScanState state) {
		return state.objectCount;
	}

	public static String getLabel(ScanState state) {
		return state.label;
	}

	public static int getStatus(ScanState state) {
		return state.status;
	}

	public static int getProgress(ScanState state) {
		return state.progress;
	}

	public static ArrayList getResults(ScanState state) {
		return state.results;
	}
}
