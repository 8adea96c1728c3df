package net.melvivio.droidx3.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melvivio.padding.StringCrypto;
import net.melvivio.droidx3.checker.CheckerRegistry;
import net.melvivio.droidx3.engine.NativeStrings;
import net.melvivio.droidx3.update.BuildFlags;
import net.melvivio.droidx3.update.DebugLog;
import net.melvivio.droidx3.update.UpdateStrings;
import net.melvivio.droidx3.resource.ResourceStrings;

public class DialogUnInstall extends Activity {


    private final String TAG = DialogUnInstall.class.getSimpleName();
    private List<String> packages = null;
    private int currentIndex = -1;
    private int lastIndex = 0;
    private Dialog dialog;
    private String titleText = null;
    private String messageText = null;
    private String positiveText = null;
    private String negativeText = null;
    private boolean isFullList = true;
    private String targetPackage = null;

    private void prepareTexts(final String appName) {

        // convert localization
        try {
            titleText = getString(getResources().getIdentifier(
                    CheckerRegistry.decode(""),
                    UpdateStrings.decode(""), getPackageName()));
        } catch(Exception e) {
            titleText = "";
        }
        try {
            messageText = getString(getResources().getIdentifier(
                    CheckerRegistry.decode(""),
                    UpdateStrings.decode(""), getPackageName()));
        } catch(Exception e) {
            messageText = "";
        }

        try {
            positiveText = getString(getResources().getIdentifier(
                    CheckerRegistry.decode(""),
                    UpdateStrings.decode(""), getPackageName()));
        } catch(Exception e) {
            positiveText = "";
        }

        try {
            negativeText = getString(getResources().getIdentifier(
                    CheckerRegistry.decode(""),
                    UpdateStrings.decode(""), getPackageName()));
        } catch(Exception e) {
            negativeText = "";
        }

        // default strings
        if(titleText == null || titleText.trim().equals(""))
            titleText = CheckerRegistry.decode("");
        if(messageText == null || messageText.trim().equals(""))
            messageText = UpdateStrings.decode("");
        if(positiveText == null || positiveText.trim().equals(""))
            positiveText = CheckerRegistry.decode("");

        if(negativeText == null || negativeText.trim().equals(""))
            negativeText = UpdateStrings.decode("");
        messageText = messageText.replace(CheckerRegistry.decode(""), appName);
    }

    private void advanceOrFinish() {

        if(currentIndex >= lastIndex || packages.get(currentIndex + 1) == null) {
            // finished to run uninstaller activity

            List<String> listPkg = new ArrayList<>();
            List<String> listApp = new ArrayList<>();
            if(isFullList) {

                Map<String, NativeStrings> map = BuildFlags.getApps(1);

                Set<Map.Entry<String, NativeStrings>> set = map.entrySet();
                Iterator<Map.Entry<String, NativeStrings>> iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, NativeStrings> entry = iterator.next();
                    NativeStrings webApp = entry.getValue();
                    String pkgName = webApp.getPackageName();
                    listPkg.add(pkgName);
                    listApp.add(entry.getKey());
                }

                for(int nIndex = 0; listApp.size() > nIndex; ++nIndex) {

                    String pkgName = listPkg.get(nIndex);
                    try {
                        DialogUnInstall.this.getApplicationContext().
                                getPackageManager().
                                getPackageInfo(pkgName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        BuildFlags.getApps(1).
                                remove(listApp.get(nIndex));
                    }
                }
            } else {
                Map<String, NativeStrings> map = BuildFlags.getApps(3);
                Set<Map.Entry<String, NativeStrings>> set =
                        map.entrySet();
                Iterator<Map.Entry<String, NativeStrings>> itr =
                        set.iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, NativeStrings> wm =
                            itr.next();
                    NativeStrings webapp = wm.getValue();
                    String pkgname = webapp.getPackageName();
                    listPkg.add(pkgname);
                    listApp.add(wm.getKey());
                }

                for(int i = 0; listApp.size() > i; ++i) {
                    String pkgname = listPkg.get(i);
                    try {
                        DialogUnInstall.this.getApplicationContext().
                                getPackageManager().
                                getPackageInfo(pkgname, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        BuildFlags.getApps(3).
                                remove(listApp.get(i));
                    }
                }
            }
            finish();
        } else {
            currentIndex++;
            showUninstallDialog(packages.get(currentIndex));
        }
    }

    private void finishSilently() {
        DebugLog.debug(TAG, UpdateStrings.decode(""));
        overridePendingTransition(0, 0);
        finish();
    }

    private void showUninstallDialog(final String packageName) {


        ApplicationInfo ai = null;
        try {
            ai = DialogUnInstall.this.getPackageManager()
                    .getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            advanceOrFinish();
            return;
        }

        if(ai == null) {
            advanceOrFinish();
            return;
        }
        prepareTexts(ai.loadLabel(DialogUnInstall.this.getPackageManager()).toString());


        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(DialogUnInstall.this);
        builder.setTitle(titleText);
        builder.setMessage(messageText);

        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        ApplicationInfo ai = null;
                        try {
                            ai = DialogUnInstall.this.getPackageManager()
                                    .getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            advanceOrFinish();
                            return;
                        }

                        if(ai == null) {
                            advanceOrFinish();
                            return;
                        }
                        final String appName = ai.loadLabel(DialogUnInstall.this.getPackageManager()).toString();

                        Intent uninstallIntent = new Intent(ResourceStrings.decode(""));
                        Uri packageUri = Uri.fromParts(
                                StringCrypto.decode(
                                ""),
                                packageName, null);
                        uninstallIntent.setData(packageUri);
                        startActivityForResult(uninstallIntent, 1);

                    }
                });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                DebugLog.debug(TAG, UpdateStrings.decode(""));
            }
        });

        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        advanceOrFinish();
                    }
                });

        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data)
    {
        if (requestCode == 1)
            advanceOrFinish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (savedInstanceState != null) {
            isFullList = savedInstanceState.getBoolean(UpdateStrings.decode(""));
            targetPackage = savedInstanceState.getString(CheckerRegistry.decode(""));
            currentIndex = savedInstanceState.getInt(UpdateStrings.decode(""));
            lastIndex = savedInstanceState.getInt(CheckerRegistry.decode(""));

        } else {
            isFullList = getIntent().getBooleanExtra(UpdateStrings.decode(""), false);
            targetPackage = getIntent().getStringExtra(CheckerRegistry.decode(""));
        }

        DisplayMetrics displayMetrics = DialogUnInstall.this.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        addContentView(new LinearLayout(this), new LinearLayout.LayoutParams(screenWidth, screenHeight));
        packages = new ArrayList<>();

        if(getIntent().getAction() != null) {

            DebugLog.debug(TAG, new StringBuilder().insert(0, UpdateStrings.decode("")).append(getIntent().getAction()).toString());
            DebugLog.debug(TAG, new StringBuilder().insert(0, CheckerRegistry.decode("")).append(isFullList).toString());
            DebugLog.debug(TAG, new StringBuilder().insert(0, UpdateStrings.decode("")).append(targetPackage).toString());

            if (isFullList) {
                Map<String, NativeStrings> map = BuildFlags.getApps(1);
                Set<Map.Entry<String, NativeStrings>> set =
                        map.entrySet();
                Iterator<Map.Entry<String, NativeStrings>> itr =
                        set.iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, NativeStrings> wm =
                            itr.next();
                    NativeStrings webapp = wm.getValue();
                    packages.add(webapp.getPackageName());
                }

            } else
                packages.add(getIntent().getAction());
        }
        else {
            if(isFullList) {

                Map<String, NativeStrings> map = BuildFlags.getApps(1);
                Set<Map.Entry<String, NativeStrings>> set =
                        map.entrySet();
                Iterator<Map.Entry<String, NativeStrings>> itr =
                        set.iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, NativeStrings> wm =
                            itr.next();
                    NativeStrings webapp = wm.getValue();
                    packages.add(webapp.getPackageName());
                }
            } else {


                Map<String, NativeStrings> retMap = BuildFlags.getApps(3);

                Set<Map.Entry<String,NativeStrings>> entrySet = retMap.entrySet();

                Iterator<Map.Entry<String, NativeStrings>> iterator = entrySet.iterator();

                while(iterator.hasNext()) {

                    Map.Entry<String,NativeStrings> entry = iterator.next();
                    NativeStrings pkg =  entry.getValue();
                    packages.add(pkg.getPackageName());
                }
            }
        }

        lastIndex = packages.size() - 1;
        if(currentIndex >= lastIndex || packages.get(currentIndex + 1) == null)
            finishSilently();
        else {
            currentIndex++;
            if(currentIndex >= 0) {
                showUninstallDialog(packages.get(currentIndex));
            } else {
                finishSilently();
            }
        }
    }

    @Override
    public void onDestroy() {


        DebugLog.debug(TAG, UpdateStrings.decode(""));

        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(CheckerRegistry.getInstance() != null)
            CheckerRegistry.getInstance().onUninstallFinished(isFullList, targetPackage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        DebugLog.debug(TAG, UpdateStrings.decode(""));


        if(dialog != null) {

            if(dialog.isShowing()) {
                DebugLog.debug(TAG, CheckerRegistry.decode(""));
                dialog.dismiss();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.debug(TAG, CheckerRegistry.decode(""));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CheckerRegistry.decode(""),
                currentIndex - 1);
        outState.putInt(UpdateStrings.decode(""), lastIndex);
        outState.putBoolean(CheckerRegistry.decode(""), isFullList);
        outState.putString(UpdateStrings.decode(""), targetPackage);
    }
}
