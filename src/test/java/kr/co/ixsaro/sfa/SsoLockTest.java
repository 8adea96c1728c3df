/*
 * Before each test, sets the app's data directory, installs the SSO agent package on the shadow
 * package manager and puts the user JSON and lock password into system properties. It then builds
 * MainActivity. getSSOInfo answers "Y" at once and later loads a javascript:ssoSetting URL
 * carrying the user's three fields. When sso.locked is set, a password dialog comes first and
 * opens the way only for the password stored in lock.password.
 */
package kr.co.ixsaro.sfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.ixsaro.hybrid.AhoInterface;
import kr.co.samsungsvc.moffice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Loopers;
import testsupport.MainScreen;

/** The SSO and screen-lock plug-ins, on a device where the app has its data dir and the SSO agent app is installed. */
@RunWith(RobolectricTestRunner.class)
public class SsoLockTest {

	private MainActivity activity;

	@Before
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		MainScreen.grantPermissions();
		// The data directory is set before the activity is built; with this path the first test
		// expects SECURE_DIR_CEHCK to be false.
		app.getApplicationInfo().dataDir = "/data/user/0/kr.co.samsungsvc.moffice";
		PackageInfo agent = new PackageInfo();
		agent.packageName = "com.sds.mms.ui";
		agent.applicationInfo = new ApplicationInfo();
		agent.applicationInfo.packageName = agent.packageName;
		shadowOf(app.getPackageManager()).installPackage(agent);
		// The three fields of this user JSON return as the three ssoSetting arguments.
		System.setProperty("sso.user", "{\"userId\":\"kim\",\"employeeNumber\":\"E100\",\"epid\":\"P7\"}");
		System.setProperty("lock.password", "1234");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void clear() {
		System.clearProperty("sso.user");
		System.clearProperty("lock.password");
		System.clearProperty("sso.locked");
	}

	@Test
	public void pageAsksForTheSignedInUser() {
		assertFalse(MainActivity.SECURE_DIR_CEHCK);
		AhoInterface page = AhoInterface.getAhoInterface(activity, AhoActivity.mWebView);
		// "Y" is the immediate answer; the user data arrives later as a loaded javascript: URL.
		assertEquals("Y", page.getSSOInfo());
		Loopers.idleUntil(() -> String.valueOf(shadowOf(AhoActivity.mWebView).getLastLoadedUrl()).startsWith("javascript:ssoSetting"));
		assertEquals("javascript:ssoSetting(\"kim\", \"E100\", \"P7\")", shadowOf(AhoActivity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void lockedAgentAsksForThePasswordFirst() {
		// Set before the call, so getSSOInfo shows the lock dialog instead of answering straight
		// away.
		System.setProperty("sso.locked", "true");
		AhoInterface.getAhoInterface(activity, AhoActivity.mWebView).getSSOInfo();
		Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog lock = ShadowDialog.getLatestDialog();
		EditText password = lock.findViewById(R.id.edt_lock_pwd);
		// A wrong password shows an error toast and leaves the dialog open.
		password.setText("0000");
		lock.findViewById(R.id.btn_lock_positive).performClick();
		Loopers.idleUntil(() -> "비밀번호 오류입니다. 다시 확인해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(lock.isShowing());

		// The password matching lock.password closes the dialog and goes on to ssoSetting.
		password.setText("1234");
		lock.findViewById(R.id.btn_lock_positive).performClick();
		Loopers.idleUntil(() -> String.valueOf(shadowOf(AhoActivity.mWebView).getLastLoadedUrl()).startsWith("javascript:ssoSetting"));
		assertEquals("javascript:ssoSetting(\"kim\", \"E100\", \"P7\")", shadowOf(AhoActivity.mWebView).getLastLoadedUrl());
		assertFalse(lock.isShowing());
	}
}
