/*
 * Declares the contract for adding block padding to byte data and removing it again.
 */
package system.startmgt;

public interface CryptoPadding {
	byte[] addPadding(byte[] data, int blockSize);

	byte[] removePadding(byte[] data, int blockSize);
}
