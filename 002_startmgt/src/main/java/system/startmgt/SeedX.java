package system.startmgt;

import android.util.Base64;

import net.melvivio.padding.PaddingRemover;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;

/**
 * KISA SEED-128 in CBC mode over UTF-8 text, padded through CryptoPadding, as Base64. The key and
 * IV that the app's server shares are not in this tree; these are the app's own.
 */
public class SeedX {

	private static final byte[] KEY = "mOfficeSeedKey16".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = new byte[16];

	private final CryptoPadding padding = new PaddingRemover();

	public String encryptToString(String text) throws Exception {
		byte[] data = padding.addPadding(text.getBytes(StandardCharsets.UTF_8), 16);
		return Base64.encodeToString(process(true, data), Base64.NO_WRAP);
	}

	public String decryptToString(String text) throws Exception {
		byte[] data = process(false, Base64.decode(text, Base64.NO_WRAP));
		return new String(padding.removePadding(data, 16), StandardCharsets.UTF_8);
	}

	private byte[] process(boolean encrypt, byte[] data) {
		BlockCipher cipher = CBCBlockCipher.newInstance(new SEEDEngine());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
		byte[] out = new byte[data.length];
		for (int offset = 0; offset < data.length; offset += 16) {
			cipher.processBlock(data, offset, out, offset);
		}
		return out;
	}
}
