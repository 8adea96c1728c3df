/*
 * Binds to a remote IPageService and forwards page queries and status calls to it. connect chooses
 * what to bind from the meta-data of the app named by Logger.getAppId, from the package configured
 * through ConfigReader, or from a fixed fallback, and then requests the binding. The
 * ServiceConnection callbacks set remoteService, connected and connectionState as the link comes
 * up or goes away. connectionState is 1 when unbound, 2 once bindService has accepted a request
 * and 3 once the service is connected. Each call that uses remoteService checks it first.
 */
package com.sdk.core.internal.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sdk.core.internal.config.ConfigReader;
import com.lansabex.sdk.core.util.Logger;
import com.c.remote.IPageService;
import com.c.remote.IResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ObfuscationException;
import unnamed.StringDecoder;

public class ServiceClientImpl extends ServiceClient {

    public IPageService remoteService = null;
    /**
     * connected is set by onServiceConnected and cleared on a lost connection or in disconnect;
     * bound records whether bindService accepted the last request.
     */
    private boolean connected = false;
    private boolean bound = false;
    private int connectionState = 1;

    public IResultCallback callback = null;
    private final String tag = StringDecoder.xorDecode("", 3);

    /**
     * Set by getPackageName when it finds an installed service package.
     */
    public static boolean packageFound = false;
    public static String packageName = null;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Marks the client connected with state 3 and keeps the IPageService proxy built from the
        // binder, which the remote calls below use.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.log(StringDecoder.xorDecode("", 68));
            setConnected(ServiceClientImpl.this, true);
            setConnectionState(ServiceClientImpl.this, 3);
            remoteService = IPageService.Stub.asInterface(service);
            if (remoteService == null) {
                Logger.log(StringDecoder.xorDecode("", 29));
            }
        }

        // Runs when the service's process goes away: state returns to 1 and the proxy is dropped,
        // but bound stays set so disconnect still unbinds.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            try {
                Logger.log(StringDecoder.xorDecode("", 40));
                setConnected(ServiceClientImpl.this, false);
                setConnectionState(ServiceClientImpl.this, 1);
                remoteService = null;
            } catch (ObfuscationException ex) {
            }
        }
    };

    public ServiceClientImpl() {
        Logger.log(StringDecoder.xorDecode("", 93));
    }

    /**
     * Static setters let the anonymous ServiceConnection write the private fields; each returns
     * the value it stored.
     */
    public static int setConnectionState(ServiceClientImpl instance, int connectionState) {
        try {
            instance.connectionState = connectionState;
            return connectionState;
        } catch (ObfuscationException ex) {
            return 0;
        }
    }

    public static boolean setConnected(ServiceClientImpl instance, boolean connected) {
        try {
            instance.connected = connected;
            return connected;
        } catch (ObfuscationException ex) {
            return false;
        }
    }

    /**
     * Reads the service package from the Android preference set, and falls back to a default
     * reader if getInstance returns null.
     */
    private String getHarpPackageName(Context context) {
        ConfigReader configReader = ConfigReader.getInstance(context);
        if (configReader == null) {
            configReader = ConfigReader.getDefaultInstance();
        }
        return configReader.getAndroidString(StringDecoder.xorDecode("", 59), StringDecoder.xorDecode("", 118));
    }

    /**
     * Tries the configured package first, then the same name with a fixed prefix. A hit sets the
     * static packageFound and packageName as well as the return value; null is returned when
     * neither package is installed. Flag 128 is PackageManager.GET_META_DATA.
     */
    private String getPackageName(Context context) {
        String harpPackageName = getHarpPackageName(context);
        String defaultName = StringDecoder.xorDecode("", 78) + harpPackageName;
        String packageName = null;
        try {
            packageName = context.getPackageManager().getApplicationInfo(harpPackageName, 128).packageName;
            packageFound = true;
            ServiceClientImpl.packageName = packageName;
        } catch (Exception e) {
            Logger.log(StringDecoder.xorDecode("", 19) + harpPackageName + StringDecoder.xorDecode("", 65));
            // Fall back to the prefixed package name
            try {
                packageName = context.getPackageManager().getApplicationInfo(defaultName, 128).packageName;
                ServiceClientImpl.packageName = packageName;
                packageFound = true;
            } catch (Exception e2) {
                Logger.log(StringDecoder.xorDecode("", 46) + defaultName + StringDecoder.xorDecode("", 37));
            }
        }
        Logger.log(StringDecoder.xorDecode("", 91) + packageName);
        return packageName;
    }

    /**
     * Casts the service's result to HashMap, so the service has to return one; the result is null
     * when unbound or when the remote call fails.
     */
    @Override
    public Map queryMap(List<String> pageList, String pageNames) {
        HashMap vectorArray = null;
        try {
            if (remoteService != null) vectorArray = (HashMap) remoteService.fetchPages(pageList, pageNames);
        } catch (RemoteException e) {
            Logger.logException(e);
        }
        return vectorArray;
    }

    /**
     * Binds in this order of preference: a non-empty meta-data string as the action, with the
     * configured package; the resolved package plus a fixed suffix; a fixed action and package.
     * Flag 1 is Context.BIND_AUTO_CREATE. An exception leaves bound as it was, and the state moves
     * to 2 only when bound is true.
     */
    @Override
    public void connect(Context context) {
        Logger.log(StringDecoder.xorDecode("", 28));
        String appId = Logger.getAppId(context);
        try {
            String harpPackageName = "";
            // GET_META_DATA (128) is needed for the ApplicationInfo to carry its metaData Bundle,
            // which can still be null.
            Bundle metaData = context.getPackageManager().getApplicationInfo(Logger.getAppId(context), 128).metaData;
            String metaDataKey = StringDecoder.xorDecode("", 27);
            if (metaData != null) {
                harpPackageName = metaData.getString(metaDataKey);
            }
            // Bind to the action from meta-data, else to the resolved package, else to the default one
            if ("".equals(harpPackageName) || harpPackageName == null) {
                String servicePackageName = getPackageName(context);
                if (servicePackageName != null) {
                    Logger.log(StringDecoder.xorDecode("", 120));
                    String serviceName = servicePackageName + StringDecoder.xorDecode("", 38);
                    Intent serviceIntent = new Intent(serviceName);
                    serviceIntent.putExtra(StringDecoder.xorDecode("", 100), appId);
                    serviceIntent.setPackage(servicePackageName);
                    serviceIntent.putExtra(StringDecoder.xorDecode("", 84), Logger.getVersionName());
                    serviceIntent.putExtra(StringDecoder.xorDecode("", 84), StringDecoder.xorDecode("", 45));
                    bound = context.bindService(serviceIntent, this.serviceConnection, 1);
                } else {
                    Logger.log(StringDecoder.xorDecode("", 56));
                    Intent serviceIntent2 = new Intent(StringDecoder.xorDecode("", 105));
                    serviceIntent2.putExtra(StringDecoder.xorDecode("", 108), appId);
                    serviceIntent2.setPackage(StringDecoder.xorDecode("", 107));
                    serviceIntent2.putExtra(StringDecoder.xorDecode("", 51), Logger.getVersionName());
                    bound = context.bindService(serviceIntent2, this.serviceConnection, 1);
                }
            } else {
                Logger.log(StringDecoder.xorDecode("", 53) + harpPackageName);
                Intent standaloneIntent = new Intent(harpPackageName);
                standaloneIntent.putExtra(StringDecoder.xorDecode("", 60), appId);
                standaloneIntent.setPackage(getHarpPackageName(context));
                standaloneIntent.putExtra(StringDecoder.xorDecode("", 112), Logger.getVersionName());
                bound = context.bindService(standaloneIntent, this.serviceConnection, 1);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Logger.log(StringDecoder.xorDecode("", 69) + bound);
        if (bound) {
            connectionState = 2;
        }
    }

    /**
     * Asks the service whether the page is cached; false when unbound or when the call fails.
     */
    @Override
    public boolean hasFeature(String pageId) {
        boolean result = false;
        try {
            if (remoteService != null) result = remoteService.isCached(pageId);
        } catch (RemoteException e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Unregisters the callback only while connected, then unbinds; a binding that was requested
     * but never connected is still unbound. connected is cleared here because unbindService does
     * not call onServiceDisconnected. bound is reset and the state returns to 1 in every case.
     */
    @Override
    public void disconnect(Context context) {
        Logger.log(StringDecoder.xorDecode("", 111) + this.connected);
        if (this.connected) {
            if (remoteService != null) {
                try {
                    remoteService.unregister(this.callback);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
            Logger.log(StringDecoder.xorDecode("", 20));
            context.unbindService(this.serviceConnection);
            this.connected = false;
        } else if (this.bound) {
            Logger.log(StringDecoder.xorDecode("", 110));
            context.unbindService(this.serviceConnection);
        } else {
            Logger.log(StringDecoder.xorDecode("", 78));
        }
        Logger.log(StringDecoder.xorDecode("", 53));
        this.bound = false;
        this.connectionState = 1;
    }

    /**
     * Returns the proxy only when connected and remoteService are both set, otherwise null.
     */
    @Override
    public IPageService getRemoteService() {
        IPageService iPageService = null;
        try {
            if (this.connected && this.remoteService != null) {
                iPageService = this.remoteService;
            }
        } catch (ObfuscationException ex) {
            iPageService = null;
        }
        return iPageService;
    }

    @Override
    public int getConnectionState() {
        return this.connectionState;
    }

    /**
     * Reports the service's isEnabled answer; false when unbound or when the call fails.
     */
    @Override
    public boolean isAvailable() {
        boolean result = false;
        try {
            if (this.remoteService != null) result = this.remoteService.isEnabled();
        } catch (RemoteException e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Returns the service's getCount result, or 0 when unbound or when the remote call fails.
     */
    @Override
    public int getServiceVersion() {
        if (remoteService == null) {
            Logger.log(StringDecoder.xorDecode("", 11));
            return 0;
        }
        int result = 0;
        try {
            result = remoteService.getCount();
        } catch (RemoteException e) {
            Logger.logException(e);
        }
        return result;
    }
}
