package net.melvivio.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import net.melvivio.droidx3.prefs.PreferencesManager;
import net.melvivio.droidx3.text.Decodable;
import net.melvivio.droidx3.update.ConstantKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The malware library's host reporter and its install check, which stays in force. */
@RunWith(RobolectricTestRunner.class)
public class SessionReporterTest {

	@Test
	public void reportsReachTheListenerAndTheInstallCheckHolds() {
		Context context = RuntimeEnvironment.getApplication();
		Bundle[] heard = new Bundle[1];
		SessionReporter reporter = new SessionReporter(new SessionListener() {
			public void onDecoded(Decodable decodable) { }
			public void onDone() { }
			public void onResult(Bundle bundle) { heard[0] = bundle; }
		});
		reporter.reportStatus("ready");
		assertEquals(3, heard[0].getInt(ConstantKeys.MESSAGE_TYPE_KEY));
		reporter.reportMessage(context, null, "scan done");
		assertEquals("scan done", heard[0].getString(ConstantKeys.MESSAGE_TEXT_KEY));

		TextView info = new TextView(context);
		reporter.showInfo(context, "scan", "", info);
		assertTrue(info.getText().toString().startsWith("scan"));

		assertFalse(reporter.verifyInstall(context, false));
		assertTrue(reporter.verifyInstall(context, true));
		assertTrue(new PreferencesManager(context).shouldBlock());
	}
}
