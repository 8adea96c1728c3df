package kr.co.ixsaro.sfa;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;

import testsupport.MainScreenTest;

/** The start page answers the scripts that the app loads into it, run by Rhino as the WebView would run them. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest extends MainScreenTest {

	@Test
	public void pageAnswersTheAppsScripts() throws Exception {
		Context js = Context.enter();
		try {
			Scriptable scope = js.initStandardObjects();
			// Only what the page script uses is stubbed: appending to any element pushes the
			// element's textContent onto log.
			js.evaluateString(scope, "var log = [], window = this, location = {href: 'file:///android_asset/www/login.html#x'};"
					+ "var document = {createElement: function () { return {}; },"
					+ " getElementById: function () { return {appendChild: function (line) { log.push(line.textContent); }}; }};", "env", 1, null);
			String html = new String(activity.getAssets().open("www/login.html").readAllBytes(), UTF_8);
			// Only the first inline script block is run; the +8 skips the "<script>" tag itself.
			js.evaluateString(scope, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")), "login.html", 1, null);

			page.moveBackMain();
			// moveBackMain loads its URL through the main looper, so the looper is idled before
			// the URL is read.
			shadowOf(Looper.getMainLooper()).idle();
			js.evaluateString(scope, shadowOf(web).getLastLoadedUrl().substring("javascript:".length()), "moveBackMain", 1, null);
			// These are the calls the app makes into the page.
			js.evaluateString(scope, "test(); onNfcScan(\"355000\",\"SN7\")", "app", 1, null);
			// The expected string is the href followed by each logged line, joined with "|".
			assertEquals("file:///android_asset/www/login.html#x|test|nfc 355000 SN7",
					Context.toString(js.evaluateString(scope, "location.href + '|' + log.join('|')", "read", 1, null)));
		} finally {
			// Context.exit pairs with Context.enter on this thread, so it sits in finally.
			Context.exit();
		}
	}
}
