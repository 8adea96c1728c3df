package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity (served only as an AAR): the platform
 * Activity, which gives CortexScanActivity every member that it calls.
 */
public class AppCompatActivity extends Activity {
}
