package testsupport;

import android.webkit.WebView;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.ixsaro.hybrid.AhoInterface;
import kr.co.ixsaro.sfa.MainActivity;

import org.junit.Before;

/** A test that runs on the started main screen and calls it as its page does. */
public abstract class MainScreenTest {

	protected MainActivity activity;
	protected AhoInterface page;
	protected WebView web;

	@Before
	public void startMainScreen() {
		activity = MainScreen.start();
		web = AhoActivity.mWebView;
		page = AhoInterface.getAhoInterface(activity, web);
	}
}
