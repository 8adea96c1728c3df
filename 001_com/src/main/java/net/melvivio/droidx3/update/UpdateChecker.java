/*
 * Fetches a remote configuration document for the running package, checks it against a separately
 * downloaded signature, decrypts it and stores its entries through a preferences wrapper.
 * prepare() builds the two URLs into static fields and calls startCheck, which runs fetchAndStore
 * on a background thread when the network is up. fetchAndStore downloads the text, calls
 * verifySignature, decrypts it, writes it to private storage and pull-parses it into configStore.
 * Failures set a numeric status through reportError, which keeps only the first code per check.
 * The registry listener is then told the check finished and can read getStatus().
 */
package net.melvivio.droidx3.update;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import net.melvivio.padding.StringCrypto;
import net.melvivio.droidx3.prefs.PreferencesManager;
import net.melvivio.droidx3.registry.CheckerRegistry;
import net.melvivio.droidx3.resource.ResourceStrings;

public class UpdateChecker {

	/**
	 * Static constants are decoded once at class initialisation and shared by every instance.
	 */
	public static final String baseHost = ResourceStrings.decode("");
	public static final String pathSegment = StringCrypto.decode("");
	private static final String marker = StringCrypto.decode("");
	private static final String headerName = ResourceStrings.decode("");
	private static final String separator = StringCrypto.decode("");
	private static final String extension = ResourceStrings.decode("");
	/* Complete URL of xml */
	private static String xmlUrl = null;
	/* Complete URL of signature */
	private static String signatureUrl = null;
	/* Current package name */
	private static String packageName = StringCrypto.decode("");
	/* Log tag */
	private final String tag = UpdateChecker.class.getSimpleName();
	/* Context */
	private Context context;
	/* Stores the parsed configuration entries */
	private PreferencesManager configStore;
	private final String prefix = ResourceStrings.decode("");
	private final String suffix = StringCrypto.decode("");
	/* Decryption key */
	private byte[] key = ResourceStrings.decode("").getBytes();
	/* Status */
	private int status = 0;
	/* Whether a status has already been recorded */
	private boolean reported = false;

	/**
	 * Constructor
	 *
	 * @param context
	 *            context
	 */
	public UpdateChecker(Context context) {
		this.context = context;
		this.configStore = new PreferencesManager(context);
	}

	/**
	 * Base64-decodes the input, which throws IllegalArgumentException on malformed text, then
	 * hands the bytes and the key field to StringCrypto; used for both the signature text and the
	 * configuration body.
	 */
	private String decrypt(String en) throws UnsupportedEncodingException {
		byte[] encrypted = Base64.decode(en, Base64.DEFAULT);
		StringCrypto crypto = new StringCrypto();
		return crypto.decrypt(encrypted, key, ResourceStrings.decode(""));
	}

	/**
	 * Thread running the update check.
	 */
	private static class UpdateThread extends Thread {

		public UpdateThread(Runnable runnable) {
			super(runnable);
		}
	}

	/**
	 * Record the status; only the first one is kept.
	 *
	 * @param stat
	 *            status code
	 */
	private void reportError(final int stat) {
		// Later calls do nothing until startCheck clears the flag, so outer handlers cannot
		// overwrite a more specific code set deeper: a blank signature records 6, and the
		// IOException it throws would otherwise record 5.
		if (!reported) {
			DebugLog.debug(tag, StringCrypto.decode("") + stat);
			this.status = stat;
			reported = true;
		}
	}

	/**
	 * Downloads the signature text, decrypts it, converts the resulting hex to bytes and verifies
	 * them over the source using the asset certificate's key. Returns false on a failed check, a
	 * missing key or a null decrypt; network errors and blank responses record 6 and rethrow.
	 */
	private boolean verifySignature(String source) throws IOException {
		boolean verified = false;
		String basePublicKey = null;
		InputStream stream = null;
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		URL url = new URL(signatureUrl);
		URLConnection connection = url.openConnection();
		// Connect timeout is fixed at 1200 ms and the read timeout is half of
		// BuildFlags.getTimeout(), the same as in downloadXml.
		connection.setConnectTimeout(1200);
		connection.setReadTimeout(BuildFlags.getTimeout() / 2);

		try {
			stream = connection.getInputStream();

			reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			int read = 0;
			char[] buf = new char[1024];

			while ((read = reader.read(buf)) != -1)
				builder.append(buf, 0, read);
		} catch (IOException e) {
			reportError(6);
			DebugLog.error(ResourceStrings.decode(""), StringCrypto.decode(""));
			throw e;
		} finally {
			if (stream != null)
				stream.close();
		}

		// A whitespace-only response is rejected before any decrypt is tried.
		if (builder.toString().trim().length() == 0) {
			DebugLog.error(ResourceStrings.decode(""), StringCrypto.decode(""));
			reportError(6);
			throw new IOException(ResourceStrings.decode(""));
		}

		try {
			basePublicKey = decrypt(builder.toString());
			if (basePublicKey != null) {
				PublicKey key = loadPublicKey();
				if (key != null) {
					try {
						Signature signature = Signature
							.getInstance(StringCrypto.decode(""));
						signature.initVerify(key);
						// The signed bytes are the downloaded text as received, before decryption,
						// encoded with the platform default charset.
						signature.update(source.getBytes());
						verified = signature.verify(hexToBytes(basePublicKey));
					} catch (NoSuchAlgorithmException | InvalidKeyException
						| SignatureException | IllegalArgumentException e) {
						DebugLog.error(tag, ResourceStrings.decode("") + e.getMessage());
					}
				}
				if (!verified)
					reportError(6);
			}
		} catch (IOException e) {
			reportError(6);
			throw e;
		} catch (IllegalArgumentException  e) {
    			reportError(6);
		    	throw e;
		}
		DebugLog.debug(tag, StringCrypto.decode("") + verified);

		return verified;
	}

	private void startCheck(String pkg) {
		// Resetting both lets each check report its own first error rather than the previous
		// run's.
		this.reported = false;
		this.status = 0;
		if (NetworkUtil.isConnected(this.context)) {
			DebugLog.forceError(this.tag, ResourceStrings.decode(""));
			// fetchAndStore returns true whenever it returns, so the worker calls the listener for
			// any non-null package.
			new UpdateThread(new Runnable() {
				@Override
				public void run() {
					if (pkg != null && fetchAndStore())
						notifyListener(pkg);
				}
			}).start();
		} else {
			// Without a connection the status becomes 1 and the listener runs at once on the
			// caller's thread, even when pkg is null.
			DebugLog.error(tag, StringCrypto.decode(""));
			reportError(1);
			notifyListener(pkg);
		}
	}

	/**
	 * Returns the public key of an X.509 certificate read from assets, or null on any failure,
	 * including a failed close; with null, verifySignature leaves verified false and records 6.
	 */
	private PublicKey loadPublicKey() {
		if (context == null)
			return null;
		PublicKey publicKey = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(ResourceStrings.decode(""));
			CertificateFactory fact = CertificateFactory
				.getInstance(StringCrypto.decode(""));
			X509Certificate crt = (X509Certificate) fact.generateCertificate(is);
			publicKey = crt.getPublicKey();
		} catch (Exception e) {
			DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					DebugLog.error(tag, ResourceStrings.decode("") + e.getMessage());
					return null;
				}
		}

		return publicKey;
	}

	/**
	 * Each pair of hex digits becomes one byte: "0aff" has length 4 and gives two bytes, 10 and
	 * 255 cast to -1. A null input returns null and an odd length throws.
	 */
	private byte[] hexToBytes(String v) {
        if (v == null) {
            return null;
        }

        int l = v.length();
        if ((l%2)==1) {
            throw new IllegalArgumentException(ResourceStrings.decode("") + v + StringCrypto.decode(""));
        }
        byte[] b = new byte[l/2];
        for (int i=0; i<b.length; i++) {
            // Short.parseShort accepts pairs up to "ff" (255), which Byte.parseByte would reject;
            // the cast keeps the low eight bits.
            b[i] = (byte) Short.parseShort(v.substring(2*i, 2*i + 2), 16);
        }
        return b;
 	}

	/**
	 * Skipped when the registry has no instance, so a check can finish with no one notified.
	 */
	private void notifyListener(String source) {
		if (CheckerRegistry.getInstance() != null)
			CheckerRegistry.getInstance().onCheckFinished(source);
	}

	private boolean fetchAndStore() {
		DebugLog.forceError(tag, ResourceStrings.decode(""));
		InputStream is = null;
		try {
			StringBuilder sb = downloadXml();
			if (sb.toString().trim().length() == 0) {
				DebugLog.error(StringCrypto.decode(""), ResourceStrings.decode(""));
				reportError(3);
				// This Exception, like the others thrown in this method, bypasses every specific
				// handler and is only logged, so the status recorded just before it is the one
				// kept.
				throw new Exception(StringCrypto.decode(""));
			}
			// Integrity check
			if (!verifySignature(sb.toString())) {
				reportError(6);
				throw new Exception(ResourceStrings.decode(""));
			}
			String fileContent = null;
			try {
				fileContent = decrypt(sb.toString());
			} catch (UnsupportedEncodingException e) {
				DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
				reportError(3);
				throw new Exception(ResourceStrings.decode(""));
			} catch (IllegalArgumentException e) {
				DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
				reportError(3);
				throw new Exception(ResourceStrings.decode(""));
			}

			if (fileContent == null || fileContent.trim().length() == 0) {
				reportError(3);
				throw new Exception(StringCrypto.decode(""));
			}

			// The decrypted text is written to private app storage and then read back as a stream
			// for the parser.
			FileOutputStream fos = context.openFileOutput(ResourceStrings.decode(""),
				Context.MODE_PRIVATE);
			fos.write(fileContent.getBytes());
			fos.close();

			is = new BufferedInputStream(context.openFileInput(StringCrypto.decode("")));

			XmlPullParserFactory xppFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = xppFactory.newPullParser();
			// k holds the most recent start tag's name, and t and v hold the attribute or text
			// values gathered for it; they carry across events until an END_TAG stores them.
			String k = "";
			String t = "";
			String v = "";
			xpp.setInput(is, ResourceStrings.decode(""));
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp
				.next())
				switch (event) {
				case XmlPullParser.START_TAG:
					k = xpp.getName();

					if (k.equals(StringCrypto.decode(""))) {
						t = xpp.getAttributeValue(null,
							ResourceStrings.decode(""));
					} else if (k.equals(ResourceStrings.decode(""))
						|| k.equals(StringCrypto.decode(""))) {
						t = xpp.getAttributeValue(null,
							StringCrypto.decode(""));
						v = xpp.getAttributeValue(null, ResourceStrings.decode(""));
					}
					break;

				case XmlPullParser.TEXT:
					if (k.equals(StringCrypto.decode("")))
						v = xpp.getText();
					break;

				// The check uses k, the last start tag seen, not the closing tag's name; after a
				// store, the reset means an enclosing element's end tag stores nothing.
				case XmlPullParser.END_TAG:
					if (k.equals(ResourceStrings.decode(""))
						|| k.equals(StringCrypto.decode(""))
						|| k.equals(ResourceStrings.decode(""))) {
						configStore.putValue(k, t, v);
						k = "";
						t = "";
						v = "";
					}
				}

			// A leftover file of this name is removed; if the delete fails, the IOException goes
			// to the IOException handler below.
			File tmpFile = new File(context.getFilesDir(), StringCrypto.decode(""));
			if (tmpFile.exists() && tmpFile.delete() == false) {
 				throw new IOException(ResourceStrings.decode(""));
			}
		} catch (MalformedURLException e) {
			DebugLog.error(tag, ResourceStrings.decode("") + e.getMessage());
			reportError(2);
		} catch (UnsupportedEncodingException e) {
			DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
			reportError(2);
		} catch (XmlPullParserException e) {
			DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
			reportError(2);
		} catch (FileNotFoundException e) {
			DebugLog.error(tag, ResourceStrings.decode("") + e.getMessage());
			reportError(4);
		} catch (SocketTimeoutException e) {
			DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
			reportError(8);
		} catch (UnknownHostException e) {
			DebugLog.error(tag, ResourceStrings.decode("") + e.getMessage());
			reportError(8);
		} catch (IOException e) {
			// A null message records 5 first, so the contains check below cannot change it;
			// otherwise a message containing the decoded marker records 8, and any other records
			// 5.
			String message = e.getMessage();
			DebugLog.error(tag, StringCrypto.decode("") + message);
			if (message == null) {
				message = ResourceStrings.decode("");
				reportError(5);
			}
			if (message.contains(StringCrypto.decode("")))
				reportError(8);
			else
				reportError(5);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.error(tag, ResourceStrings.decode("") + e.getMessage());
			reportError(5);
		} catch (Exception e) {
			DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		// The listener is notified in every case; the outcome is read through getStatus()
		return true;
	}

	/**
	 * Reads the whole response from xmlUrl into memory in 1024-char chunks, then logs and rethrows
	 * any failure so fetchAndStore can map it to a status.
	 */
	private StringBuilder downloadXml() throws IOException {
		StringBuilder sb = new StringBuilder();
		InputStream stream = null;
		try {
			URL url = new URL(xmlUrl);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(1200);
			connection.setReadTimeout(BuildFlags.getTimeout() / 2);

			stream = connection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
				StringCrypto.decode("")));
			int read = 0;
			char[] buf = new char[1024];

			while ((read = reader.read(buf)) != -1)
				sb.append(buf, 0, read);
		} catch (MalformedURLException e) {
			DebugLog.error(tag, ResourceStrings.decode("") + e.getMessage());
			throw e;
		} catch (IOException e) {
			DebugLog.error(tag, StringCrypto.decode("") + e.getMessage());
			throw e;
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}

		return sb;
	}

	/**
	 * Check this application ready.
	 */
	public boolean isReady() {
		return configStore.shouldBlock();
	}

	/**
	 * Prepare.
	 */
	public void prepare() {
		// packageName and both URLs are static, so calling prepare on any instance changes what
		// every instance fetches.
		if (context != null)
			packageName = context.getPackageName();

		String base = StringCrypto.decode("");
		// The registry's server URL takes priority. Without a registry, the first decoded default
		// stays; if the registry returns null, a second fallback is used.
		if (CheckerRegistry.getInstance() != null)
			base = CheckerRegistry.getInstance().getServerUrl();
		if (base == null)
			base = ResourceStrings.decode("");

		// Each URL is base, then a segment, the package name and a suffix; they must be set here
		// before startCheck's worker reads them.
		xmlUrl = new StringBuilder().insert(0, base).append(StringCrypto.decode(""))
			.append(packageName).append(ResourceStrings.decode("")).toString();
		signatureUrl = new StringBuilder().insert(0, base)
			.append(StringCrypto.decode("")).append(packageName).append(ResourceStrings.decode(""))
			.toString();

		startCheck(packageName);
	}

	/**
	 * Get status.
	 *
	 * @return status
	 */
	public int getStatus() {
		// Read this after the listener callback; it stays 0 when the latest check recorded no
		// error.
		return status;
	}
}
