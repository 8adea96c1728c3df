/*
 * Runs one engine job on its own thread and records the outcome in a ScanState. run calls runScan,
 * which branches on the state's mode: a version check, two root-check variants, a scan of running
 * processes, a single-package scan, an archive-file scan, or a full scan that feeds
 * installed-package or folder lists to the native BEngineJNI engine, starts it and polls its
 * status line until it ends. During long scans, progress goes to engine.dispatchMessage as mode-12
 * ScanState objects, and EngineUpdater.getStatus() returning 1 ends the process loop and changes
 * how the status loop polls. Registered listeners are called once runScan returns or throws.
 */
package net.melvivio.droidx3.engine.bengine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.engine.ScanItem;
import net.melvivio.droidx3.update.BuildFlags;
import net.melvivio.droidx3.update.DebugLog;
import net.melvivio.droidx3.update.NetworkUtil;
import net.melvivio.padding.ThreadListener;

public class ScanThread extends Thread {

    private Context context;
    private ScanState state;
    /**
     * Mode-specific input, cast where used: a BEngineJNI.Callback for 11, a folder string for 4, a
     * list of folder strings for 5, running processes for 1, a two-element String array for 13 and
     * a file path for 14.
     */
    private Object request;
    public final EngineUpdater engine;

    // 0 = system applications are skipped, otherwise they are included
    private int includeSystemApps = 0;

    /**
     * A copy-on-write set lets listeners be added while notifyListeners iterates, and adding the
     * same listener twice keeps one entry.
     */
    private final Set<ThreadListener> listeners =
    		new CopyOnWriteArraySet<ThreadListener>();

	/**
	 * Each thread gets a fresh ScanState, so results of one job never share a state object with
	 * another.
	 */
	private ScanThread(EngineUpdater engine, Context context, int mode, Object request) {
        this.engine = engine;
		this.context = context;
		this.request = request;

		state = new ScanState(engine);
		state.setMode(mode);
	}
	
	public ScanThread(final EngineUpdater engine,
                      final Context context,
                      final int l,
                      final Object o,
                      TokenCallback engineListener
                      ) {
        this(engine, context, l, o);
    }

	/**
	 * Streams installed applications into the native engine through PackageBuild calls with the
	 * given mode: one call before the loop, one comma-separated record per kept package, then one
	 * call after it. Returns 0 on success, -1 when there is no PackageManager, -2 when the list is
	 * null and -3 when listing throws.
	 */
	private int scanInstalledPackages(int mode) {
		List<ApplicationInfo> mApptList = null;
		PackageManager pm = null;
		try {
			pm = context.getPackageManager();
			if (pm == null)
				return -1;
			// Flag 0 asks for the basic ApplicationInfo only, which is enough for packageName,
			// sourceDir and flags.
			mApptList = context.getPackageManager().getInstalledApplications(
					0);
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}

		if (mApptList == null)
			return -2;

		BEngineJNI.PackageBuild(mode, NetworkUtil.decode(""));
		for (int i = 0; i < mApptList.size(); i++) {
			boolean isSystemApp = false;
			String strPackageName = mApptList.get(i).packageName;

			// System packages are dropped while includeSystemApps is 0, before any record is built
			// for them.
			if ((mApptList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				isSystemApp = true;
				if (includeSystemApps == 0)
					continue;
			}

			// Record layout: a prefix, the package name, a comma, the APK path, a comma, a marker
			// chosen by whether the package is a system app, then the installer name and a
			// separator.
			StringBuilder pkgData = new StringBuilder(ScanItem.decode(""));
			pkgData.append(strPackageName);
			pkgData.append(',');
			pkgData.append(mApptList.get(i).sourceDir);
			pkgData.append(',');
			pkgData.append(isSystemApp ? NetworkUtil.decode("") : ScanItem.decode(""));

			String cfg = null;
			try {
				// Below Android R (API 30) the installer comes from getInstallerPackageName; from
				// R on it comes from getInstallSourceInfo, the replacement for that deprecated
				// call.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					cfg = pm.getInstallerPackageName(strPackageName);
				} else {
					cfg = pm.getInstallSourceInfo(strPackageName).getInitiatingPackageName();
				}
				// A package whose installer passes engine.isPackageReady never reaches
				// PackageBuild; a null installer skips the check and StringBuilder appends it as
				// the text "null".
				if (cfg != null && engine.isPackageReady(cfg)) {
					continue;
				}
				pkgData.append(cfg);
			} catch (Exception e) {
				e.printStackTrace();
			}

			pkgData.append(NetworkUtil.decode(""));

			// Only mode 1 adds permission data; a failure there is logged and the record is still
			// sent without it.
			if (mode == 1) {
				try {
					engine.appendPermissions(pm, strPackageName, pkgData);
				} catch (Exception e) {
					DebugLog.error(ScanItem.decode(""), e.getMessage());
				}
			}

			BEngineJNI.PackageBuild(mode, pkgData.append(NetworkUtil.decode("")).toString());
		}
		BEngineJNI.PackageBuild(mode, ScanItem.decode(""));
		return 0;
	}

	/**
	 * Turns the engine's final output into NativeStrings entries. Output with an error prefix
	 * yields a single entry of type -2 or -1, chosen by the text after its first four characters.
	 * Otherwise the text is split into records and each record with at least four fields becomes
	 * an entry, unless its path starts with either of two prefixes.
	 */
	private ArrayList<NativeStrings> parseScanOutput(String scanOutput) {
		ArrayList<NativeStrings> scanOutputArray = new ArrayList<NativeStrings>();
		if (scanOutput.startsWith(ScanItem.decode(""))) {
			DebugLog.error(NetworkUtil.decode(""), ScanItem.decode("") + scanOutput);
			scanOutput = scanOutput.substring(4);
			NativeStrings scanEngOutputObject = new NativeStrings();
			if (NetworkUtil.decode("").equals(scanOutput)) {
				scanEngOutputObject.setType(-2);
			} else {
				scanEngOutputObject.setType(-1);
			}
			scanOutputArray.add(scanEngOutputObject);
			return scanOutputArray;
		}
		int numMalwares = 0;
		String[] scanOutputRecords = scanOutput.split(ScanItem.decode(""));
		// The piece after the last separator is not a record, so the count is length minus one:
		// output splitting into 5 pieces gives 4 records, indexes 0 to 3.
		String totalOutputRecords = Integer.toString(scanOutputRecords.length - 1);
		for (int i = 0; i < scanOutputRecords.length - 1; i++) {
			String[] scanEngOutputArray = scanOutputRecords[i]
					.split(NetworkUtil.decode(""));
			if (scanEngOutputArray.length >= 4) {
				NativeStrings scanEngOutputObject = new NativeStrings();
				// Record fields: [1] is the file path, [2] the detection name and [3] a numeric
				// score; the package name is read from the archive at that path and is "" when it
				// cannot be read.
				String strPackageName = getArchivePackageName(scanEngOutputArray[1]);
				scanEngOutputObject.setPackageName(strPackageName);
				scanEngOutputObject.setPath(scanEngOutputArray[1]);
				if (scanEngOutputArray[1].startsWith(ScanItem.decode(""))
						|| scanEngOutputArray[1]
								.startsWith(NetworkUtil.decode("")))
					scanEngOutputObject.setType(0);
				else
					scanEngOutputObject.setType(1);

				// Score to level: 0 gives 0, anything below 10 (negatives included) gives 1, 10
				// and up gives 2; for example 7 gives 1 and 25 gives 2. A non-numeric score throws
				// NumberFormatException, which leaves runScan and is logged by run.
				if (Integer.parseInt(scanEngOutputArray[3]) == 0)
					scanEngOutputObject.setLevel(0);
				else if (Integer.parseInt(scanEngOutputArray[3]) < 10)
					scanEngOutputObject.setLevel(1);
				else
					scanEngOutputObject.setLevel(2);

				scanEngOutputObject.setName(scanEngOutputArray[2]);
				scanEngOutputObject.setInfo("");
				// Type-0 entries, whose path matched one of the two prefixes, are built but
				// neither returned nor counted.
				if (scanEngOutputObject.getType() != 0) {
					scanOutputArray.add(scanEngOutputObject);
					numMalwares++;
					DebugLog.debug(
							ScanItem.decode(""),
							NetworkUtil.decode("")
									+ (i + 1)
									+ ScanItem.decode("")
									+ totalOutputRecords
									+ NetworkUtil.decode("")
									+ scanEngOutputArray[2] + ScanItem.decode("")
									+ scanEngOutputArray[1]
									+ NetworkUtil.decode("") + strPackageName);
				}
			}
		}
		DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode("") + numMalwares);

		if (numMalwares == 0) {
			DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode(""));
		}

		return scanOutputArray;
	}
	
	/**
	 * Returns the same object the thread keeps writing to, so its contents are complete only after
	 * the listeners have been called.
	 */
	public ScanState getScanState() {
        return state;
    }
	
	private void runScan() {

        // When the engine is not ready, the state is left as constructed, with results null.
        if (!EngineUpdater.isReady()) {
			DebugLog.warn(NetworkUtil.decode(""), ScanItem.decode(""));
			return;
		}
		// Only the pairing of a null context and mode -1 is refused here; other modes continue,
		// and the branches that need a context check it themselves.
		if ((context == null) && (state.getMode() == -1)) {
			DebugLog.warn(NetworkUtil.decode(""), ScanItem.decode(""));
            return;
        }

        NativeStrings scanEngOutputObject = null;
        state.setResults((ArrayList) null);
        // Modes other than 0, 1, 2, 4, 5, 7, 8, 9, 10, 11, 13 and 14 end here with results null.
        if ((state.getMode() != 7)
                && (state.getMode() != 0)
                && (state.getMode() != 1)
                && (state.getMode() != 2)
                && (state.getMode() != 10)
                && (state.getMode() != 4)
                && (state.getMode() != 5)
                && (state.getMode() != 8)
                && (state.getMode() != 9)
                && (state.getMode() != 11)
                && (state.getMode() != 13)
                && (state.getMode() != 14)) {
            return;
        }

        // Mode 10 does no scan: the return code comes from engine.checkVersion and the source
        // holds the engine version string.
        if (state.getMode() == 10) {
            state.setReturnCode(engine.checkVersion(context));
            state.setSource(BuildFlags.getEngineVersion());
            return;
        }

        // Mode 9, root check: details starts empty. An error-prefixed output becomes one item with
        // code -2 or -1. Otherwise each record with the expected prefix becomes an item with code,
        // path, type and detail, and a record with fewer than four fields stops parsing but keeps
        // the items already added.
        if (state.getMode() == 9) {
            String scanOutput = BEngineJNI.RootingCheck(context, 0);
            state.setDetails(new ArrayList());
            if (scanOutput != null && scanOutput.length() > 0) {
                if (scanOutput.startsWith(NetworkUtil.decode(""))) {
                    DebugLog.error(ScanItem.decode(""),
                            NetworkUtil.decode("") + scanOutput);
                    // The first two characters are dropped, and the first field of what remains
                    // picks between codes -2 and -1.
                    String[] parts = scanOutput.substring(2).split(ScanItem.decode(""));
                    ScanItem si = new ScanItem();
                    if (NetworkUtil.decode("").equals(parts[0])) {
                        si.setCode(-2);
                    } else {
                        si.setCode(-1);
                    }

                    state.getDetails().add(si);
                    return;
                }

                for (String part : scanOutput.split(ScanItem.decode(""))) {
                    if (part.startsWith(NetworkUtil.decode(""))) {
                        String[] fields = part.split(ScanItem.decode(""));
                        if (fields.length < 4) {
                            return;
                        }
                        ScanItem si = new ScanItem();
                        try {
                            // A non-numeric code is stored as 0 rather than dropping the record.
                            si.setCode(Integer.parseInt(fields[0]));
                        } catch (Exception e) {
                            si.setCode(0);
                        }
                        si.setPath(fields[1]);
                        si.setType(fields[2]);
                        si.setDetail(fields[3]);
                        state.getDetails().add(si);
                    }
                }
            }
            return;
        }

        // Mode 11 installs the request as the native callback and runs RootingCheckEx. If
        // engine.getCache() holds entries afterwards, they become the items; otherwise the plain
        // RootingCheck output is parsed into a single summary item.
        if (state.getMode() == 11) {
            BEngineJNI.setCallback((BEngineJNI.Callback) request);
            BEngineJNI.RootingCheckEx(0);
            state.setDetails(new ArrayList());
            if (!engine.getCache().isEmpty()) {
                for (Long key : (Set<Long>) engine.getCache().keySet()) {
                    // A negative key reports an error: -20 becomes code -2 and any other negative
                    // key becomes -1. Details are cleared so that this one item is all that is
                    // reported, and iteration stops.
                    if (key < 0L) {
                        ScanItem si = new ScanItem();
                        if (key.longValue() == -20L) {
                            si.setCode(-2);
                        } else {
                            si.setCode(-1);
                        }

                        state.getDetails().clear();
                        state.getDetails().add(si);
                        return;
                    }

                    // The cached value carries the type in parts[0] and the path in parts[1]; a
                    // value with fewer than two parts stops iteration and keeps the items so far.
                    String[] parts = ((String) engine.getCache().get(key)).split(NetworkUtil.decode(""));
                    if (parts.length < 2) {
                        return;
                    }

                    ScanItem si = new ScanItem();
                    // Keys here are non-negative, since negative keys returned above. The code
                    // keeps the key's low ten bits and sets bit 0x400, so it lies from 1024 to
                    // 2047; key 5 gives 1029, and key 1500 gives 476 | 1024 = 1500.
                    si.setCode((int) (Math.abs(key.longValue()) % 1024L) | 0x400);
                    si.setPath(parts[1]);
                    si.setType(parts[0]);
                    state.getDetails().add(si);
                }
            } else {
                String scanOutput = BEngineJNI.RootingCheck(context, 0);
                if (scanOutput != null && scanOutput.length() > 0) {
                    if (scanOutput.startsWith(ScanItem.decode(""))) {
                        DebugLog.error(NetworkUtil.decode(""),
                                ScanItem.decode("") + scanOutput);
                        // The first two characters are dropped, and parts[0] picks between codes
                        // -2 and -1, as in mode 9.
                        String[] parts = scanOutput.substring(2).split(NetworkUtil.decode(""));
                        ScanItem si = new ScanItem();
                        if (ScanItem.decode("").equals(parts[0])) {
                            si.setCode(-2);
                        } else {
                            si.setCode(-1);
                        }

                        state.getDetails().add(si);
                        return;
                    }

                    String[] parts = scanOutput.split(NetworkUtil.decode(""));
                    ScanItem si = new ScanItem();
                    // the lowest code found so far wins; one item is reported
                    int x = 14336;

                    // Priority by type: 8192 for one type whose path ends with a given suffix,
                    // 10240 for a second type, and 12288 for the first type with another path or
                    // for two further types. Because x starts at 14336, the first match always
                    // sets the item, and later records replace it only with a lower code. For
                    // example, records yielding 12288 and then 8192 leave 8192 with the second
                    // record's fields. A negative code sets the item's code without lowering x, so
                    // a later match overwrites it. A short record ends the loop, and the item is
                    // added even if nothing matched.
                    for (String part : parts) {
                        if (part.startsWith(ScanItem.decode(""))) {
                            String[] fields = part.split(NetworkUtil.decode(""));
                            if (fields.length < 4) {
                                break;
                            }

                            int code = 0;
                            try {
                                code = Integer.parseInt(fields[0]);
                            } catch (Exception e) {
                                // not a number: treated as 0
                            }

                            if (code < 0) {
                                si.setCode(code);
                            } else {
                                String type = fields[2];
                                if (type.equals(ScanItem.decode(""))) {
                                    if (fields[1].endsWith(ScanItem.decode(""))) {
                                        if (x > 8192) {
                                            x = 8192;
                                            si.setCode(8192);
                                            si.setPath(fields[1]);
                                            si.setType(fields[2]);
                                            si.setDetail(fields[3]);
                                        }
                                    } else if (x > 12288) {
                                        x = 12288;
                                        si.setCode(12288);
                                        si.setPath(fields[1]);
                                        si.setType(fields[2]);
                                        si.setDetail(fields[3]);
                                    }
                                } else if (type.equals(NetworkUtil.decode(""))) {
                                    if (x > 10240) {
                                        x = 10240;
                                        si.setCode(10240);
                                        si.setPath(fields[1]);
                                        si.setType(fields[2]);
                                        si.setDetail(fields[3]);
                                    }
                                } else if (type.equals(ScanItem.decode(""))
                                        || type.equals(NetworkUtil.decode(""))) {
                                    if (x > 12288) {
                                        x = 12288;
                                        si.setCode(12288);
                                        si.setPath(fields[1]);
                                        si.setType(fields[2]);
                                        si.setDetail(fields[3]);
                                    }
                                }
                            }
                        }
                    }

                    state.getDetails().add(si);
                    return;
                }
            }
            return;
        }

        // The shared status is reset to 0 before any scanning mode, so the checks for status 1
        // below start from a cleared value.
        EngineUpdater.setStatus(0, NetworkUtil.decode(""));
        // A folder string goes straight to the engine; mode -2 keeps the process, package and
        // archive branches from running and is the mode passed to CountObjects and
        // ScanObjectsThread.
        if (state.getMode() == 4) {
            BEngineJNI.SetFolderList((String) request);
            state.setMode(-2);
            state.setSource((String) request);
        }

        // Folders are joined with a newline after each one, so ["/a", "/b"] becomes "/a\n/b\n". A
        // request that is not an ArrayList leaves the mode at 5.
        if (state.getMode() == 5) {
            Object pinfo = request;
            if (pinfo instanceof ArrayList) {
                ArrayList folders = (ArrayList) pinfo;
                StringBuilder buf = new StringBuilder();

                for (String folder : (ArrayList<String>) folders) {
                    buf.append(folder);
                    buf.append('\n');
                }

                DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode("") + buf);
                BEngineJNI.SetFolderList(buf.toString());
                state.setMode(-2);
                state.setFolders(folders);
            }
        }

        String scanOutput;
        // Mode 1 scans each running process whose name is an installed package. Each hit is added
        // to results and announced with a mode-12 message: the total process count, the number of
        // hits so far as the return code (not the number of processes checked), and the entry's
        // title as the label. Status 1 returns at once and keeps the hits found so far.
        if (state.getMode() == 1) {
            List runningAppProcesses = (List) request;
            state.setResults(new ArrayList());
            DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode("") + runningAppProcesses.size());
            state.setObjectCount(runningAppProcesses.size());
            int x = 0;

            for (ActivityManager.RunningAppProcessInfo proc
                    : (List<ActivityManager.RunningAppProcessInfo>) runningAppProcesses) {
                if (EngineUpdater.getStatus() == 1) {
                    return;
                }

                scanEngOutputObject = new NativeStrings();
                scanEngOutputObject.setPackageName(proc.processName);
                scanEngOutputObject.setType(0);
                // Without a context, every process is skipped and results stays empty.
                if (context == null) {
                    continue;
                }
                PackageManager pm = context.getPackageManager();

                PackageInfo pakInfo;
                try {
                    pakInfo = pm.getPackageInfo(proc.processName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    DebugLog.debug(ScanItem.decode(""), NetworkUtil.decode(""));
                    continue;
                }

                String pkgname = pakInfo.applicationInfo.sourceDir;
                // APKs whose path starts with a given prefix are not scanned.
                if (pkgname != null && pkgname.startsWith(ScanItem.decode(""))) {
                    continue;
                }
                scanEngOutputObject.setPath(pkgname);
                scanOutput = BEngineJNI.ScanPackage(pkgname, engine.getRetries());
                DebugLog.debug(NetworkUtil.decode(""),
                        proc.processName + ScanItem.decode("") + pkgname
                                + NetworkUtil.decode("") + scanOutput);
                // Empty or blank engine output means no finding; otherwise engine.parseEntry
                // decides, and a null from it is not counted.
                if (scanOutput != null && !scanOutput.trim().equals("")) {
                    scanEngOutputObject = engine.parseEntry(scanOutput, scanEngOutputObject);
                } else {
                    scanEngOutputObject = null;
                }

                if (scanEngOutputObject != null) {
                    ++x;
                    state.getResults().add(scanEngOutputObject);
                    ScanState ms = new ScanState(engine);
                    ms.setMode(12);
                    ms.setObjectCount(state.getObjectCount());
                    ms.setReturnCode(x);
                    ms.setLabel(scanEngOutputObject.getTitle());
                    engine.dispatchMessage(ms);
                }
            }
            return;
        }

        // Mode 13 scans one package, given as {label, path}. A finding sets the label and becomes
        // the only result; otherwise results stays empty.
        if (state.getMode() == 13) {
            state.setResults(new ArrayList());
            String[] ap = (String[]) request;
            String label = ap[0];
            String pkgname = ap[1];
            scanEngOutputObject = new NativeStrings();
            scanEngOutputObject.setPackageName(label);
            scanEngOutputObject.setType(0);
            scanEngOutputObject.setPath(pkgname);
            scanOutput = BEngineJNI.ScanPackage(pkgname, engine.getRetries());
            DebugLog.debug(ScanItem.decode(""), label + NetworkUtil.decode("") + pkgname
                    + ScanItem.decode("") + scanOutput);
            NativeStrings found = null;
            if (scanOutput != null && !scanOutput.trim().equals("")) {
                found = engine.parseEntry(scanOutput, scanEngOutputObject);
            }

            if (found != null) {
                state.setMode(13);
                state.setLabel(label);
                state.getResults().add(found);
            }
            return;
        }

        if (state.getMode() == 14) {
            state.setResults(new ArrayList());
            scanEngOutputObject = new NativeStrings();
            String ap = (String) request;

            // Files under 1000 bytes are rejected. File.length returns 0 for a missing path, so a
            // missing file is rejected too.
            if (new File(ap).length() < 1000L) {
                state.setLabel((String) null);
                state.getResults().clear();
                return;
            }

            if (context == null) {
                state.setLabel((String) null);
                state.getResults().clear();
                return;
            }

            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageArchiveInfo(ap, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                state.setLabel((String) null);
                state.getResults().clear();
                return;
            }

            // When the archive cannot be parsed, the package name is left unset and the file is
            // still scanned.
            if (packageInfo != null) {
                scanEngOutputObject.setPackageName(packageInfo.applicationInfo.packageName);
            }

            scanEngOutputObject.setPath(ap);
            scanOutput = BEngineJNI.ScanPackage(ap, engine.getRetries());
            DebugLog.debug(NetworkUtil.decode(""), scanEngOutputObject.getPackageName()
                    + ScanItem.decode("") + ap + NetworkUtil.decode("") + scanOutput);
            NativeStrings found = null;
            if (scanOutput != null && !scanOutput.trim().equals("")) {
                found = engine.parseEntry(scanOutput, scanEngOutputObject);
            }

            if (found != null) {
                state.setLabel(ap);
                state.getResults().add(found);
            }
            return;
        }

        if (state.getMode() == 2) {
            state.setMode(-1);
        } else if (state.getMode() != 5 && scanInstalledPackages(0) != 0) {
            state.setLabel((String) null);
            state.getResults().clear();
            return;
        }

        String pint = ScanItem.decode("");
        // Mode 7 counts objects as mode 4 does; every other mode counts with its own value.
        if (state.getMode() == 7) {
            pint = BEngineJNI.CountObjects(4);
        } else {
            pint = BEngineJNI.CountObjects(state.getMode());
        }

        // If the count text is not an integer, the object count stays 1; "250" gives 250.
        float nPint = 1.0F;

        try {
            nPint = Integer.parseInt(pint);
        } catch (Exception e) {
            DebugLog.error(NetworkUtil.decode(""), ScanItem.decode("") + e.getMessage());
        }

        state.setObjectCount((int) nPint);
        // Starts the native scan; the results are then collected only by polling GetEngineStatus
        // below.
        BEngineJNI.ScanObjectsThread(state.getMode(), 2);
        int x = 0;
        String ap = NetworkUtil.decode("");

        // poll the engine while its status line starts with ','
        while (ap.length() > 0 && ap.charAt(0) == ',') {
            // While status is 1, for the first four rounds each new status line is adopted and
            // polling waits 300 ms. Otherwise it waits 400 ms when the line is unchanged and 100
            // ms when it changed, so a busy engine is sampled more often.
            if (EngineUpdater.getStatus() == 1 && x <= 3) {
                try {
                    ap = BEngineJNI.GetEngineStatus(EngineUpdater.getStatus());
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    DebugLog.error(ScanItem.decode(""), NetworkUtil.decode("") + e.getMessage());
                }
            } else {
                String cpint = BEngineJNI.GetEngineStatus(EngineUpdater.getStatus());
                try {
                    if (ap.equals(cpint)) {
                        Thread.sleep(400L);
                    } else {
                        Thread.sleep(100L);
                    }
                } catch (InterruptedException e) {
                    DebugLog.error(ScanItem.decode(""), NetworkUtil.decode("") + e.getMessage());
                }
                ap = cpint;
            }

            // Lines without the error prefix are progress lines: the first three are counted and
            // discarded. Later ones are split into at most three fields, field 1 the position and
            // field 2 the label, and sent as mode-12 messages only while status is 0. A malformed
            // line is printed and polling goes on.
            if (!ap.startsWith(ScanItem.decode(""))) {
                if (x >= 3 && EngineUpdater.getStatus() != 1) {
                    DebugLog.info(ScanItem.decode(""), NetworkUtil.decode("") + ap);
                } else if (x < 3) {
                    ++x;
                    ap = NetworkUtil.decode("");
                    continue;
                }

                String[] parts = ap.split(ScanItem.decode(""), 3);
                try {
                    if (EngineUpdater.getStatus() == 0) {
                        ScanState ms = new ScanState(engine);
                        ms.setMode(12);
                        ms.setObjectCount(state.getObjectCount());
                        ms.setReturnCode(Integer.parseInt(parts[1]));
                        ms.setLabel(parts[2]);
                        engine.dispatchMessage(ms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ++x;
                continue;
            }

            // An error line ends the loop: after its first two characters, the first field picks
            // which of two values replaces the output passed to parseScanOutput.
            DebugLog.error(NetworkUtil.decode(""), ScanItem.decode("") + ap);
            String[] parts = ap.substring(2).split(NetworkUtil.decode(""));
            if (ScanItem.decode("").equals(parts[0])) {
                ap = NetworkUtil.decode("");
            } else {
                ap = ScanItem.decode("");
            }
            break;
        }

        // Results are parsed only when status is still 0; any other status leaves an empty list.
        if (EngineUpdater.getStatus() == 0) {
            state.setResults(parseScanOutput(ap));
            return;
        }
        state.setResults(new ArrayList());
    }

	/**
	 * Reads the package name from an archive file; returns "" when the file cannot be parsed or
	 * the lookup throws.
	 */
	private String getArchivePackageName(String name) {
		String packageName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageArchiveInfo(name, 0);
			if (packageInfo != null) {
				packageName = packageInfo.applicationInfo.packageName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	private void notifyListeners() {
		for (final ThreadListener listener : listeners) {
			listener.onThread(ScanThread.this);
		}
	}
	
	/**
	 * @param listener
	 *            the implementation of {@link ThreadListener}
	 */
	public final void addListener(ThreadListener listener) {
		listeners.add(listener);
	}

	/**
	 * Exceptions from runScan are logged by message only. The finally block still notifies
	 * listeners after a failure, so they must read the state rather than assume success.
	 */
	@Override
	public void run() {
		try {
			runScan();
		} catch (Exception e) {
			DebugLog.error(NetworkUtil.decode(""), e.getMessage());
		}
		finally {
			notifyListeners();
		}
	}
}
