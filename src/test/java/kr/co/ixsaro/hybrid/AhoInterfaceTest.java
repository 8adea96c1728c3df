package kr.co.ixsaro.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;

import kr.co.ixsaro.sfa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AhoInterface's jobs as the page calls them, on the interface that MainActivity hands the page. */
@RunWith(RobolectricTestRunner.class)
public class AhoInterfaceTest {

	private AhoInterface page;

	@Before
	public void start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = AhoInterface.getAhoInterface(activity, AhoActivity.mWebView);
	}

	@Test
	public void pluginCallToAMissingMethodAnswersItsError() {
		assertEquals("NO_SUCH_METHOD_EXCEPTION", page.runAnywaySyncPlugin("PLUGIN.noSuchMethod", "{}"));
	}

	@Test
	public void alarmIsScheduledAndRemoved() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		page.setAlarm("{\"contentText\":\"meeting\",\"contentTitle\":\"mOffice\",\"toastText\":\"set\",\"time\":"
				+ (System.currentTimeMillis() + 60000) + ",\"requestCode\":7}");
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		page.removeAlarm(7);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals("", page.getSharedPreferences("ALARM_LIST"));
	}

	@Test
	public void preferencesAndCryptoHelpersRoundTrip() {
		page.saveSharedPreferences("USER", "kim");
		assertEquals("kim", page.getSharedPreferences("USER"));
		page.removeSharedPreferences("USER");
		assertEquals("", page.getSharedPreferences("USER"));

		String cipher = page.AnyZone_AES256("hello 안녕");
		assertNotEquals("E", cipher);
		assertEquals("hello 안녕", page.AnyZone_AES256_Decode(cipher));
		assertEquals("{\"returnCd\":0,\"data\":\"BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD\"}", page.passwordEncoding256("\"abc\""));
	}
}
