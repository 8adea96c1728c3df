package net.melvivio.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import net.melvivio.droidx3.checker.CheckerRegistry;
import net.melvivio.droidx3.receiver.PackageDataReceiver;
import net.melvivio.droidx3.receiver.PackageEventReceiver;
import net.melvivio.droidx3.view.DialogUnInstall;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The malware library's package broadcasts and uninstall prompt, handed to the host's handler. */
@RunWith(RobolectricTestRunner.class)
public class PackageEventsTest {

	@Test
	public void packageBroadcastsReachTheHandlerAndThePromptUninstalls() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> heard = new ArrayList<>();
		CheckerRegistry.setHandler(new CheckerRegistry.EventHandler() {
			public void onCheck(boolean done) { heard.add("check " + done); }
			public void onCheck(boolean done, String packageName) { heard.add("uninstalled " + packageName); }
			public void onEvent(Context context, Bundle bundle) { heard.add("event " + bundle.getString("")); }
			public void onEvent(Context context, Bundle bundle, String packageName) { heard.add("data " + packageName); }
		});

		new PackageEventReceiver().onReceive(app, new Intent("").setData(Uri.parse("package:kr.co.other")));
		new PackageDataReceiver().onReceive(app, new Intent("").setData(Uri.parse("kr.co.other")));
		assertEquals("data kr.co.other", heard.get(1));

		PackageInfo other = new PackageInfo();
		other.packageName = "kr.co.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		DialogUnInstall prompt = Robolectric.buildActivity(DialogUnInstall.class, new Intent("kr.co.other")).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent uninstall = shadowOf(prompt).getNextStartedActivityForResult().intent;
		assertEquals("kr.co.other", uninstall.getData().getSchemeSpecificPart());
	}

	@Test
	public void libraryServiceHandsItsScreensReportsToTheHandler() {
		List<Bundle> events = new ArrayList<>();
		CheckerRegistry.setHandler(new CheckerRegistry.EventHandler() {
			public void onCheck(boolean done) { }
			public void onCheck(boolean done, String packageName) { }
			public void onEvent(Context context, Bundle bundle) { events.add(bundle); }
			public void onEvent(Context context, Bundle bundle, String packageName) { }
		});
		Robolectric.buildService(net.melvivio.droidx3.library.kr.co.samsungsvc.moffice.DroidXLibraryService.class).create();
		net.melvivio.droidx3.ui.CheckerRegistry.getChecker().reportStatus("running");
		assertEquals(3, events.get(0).getInt(""));
	}
}
