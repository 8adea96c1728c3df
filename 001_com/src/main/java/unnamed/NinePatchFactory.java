package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.util.ArrayList;

/**
 * Class for factory that handles 9-patch
 */
public class NinePatchFactory {
	
	/**
	 * Converts an int to little endian as 4 bytes
	 * @param dst array of bytes
	 * @param offset byte offset
	 * @param value int value
	 */
	private final void writeIntLE(byte[] dst, int offset, int value) {
		// Lowest byte first, so 0x01020304 is written as 04 03 02 01.
		dst[offset] 	= (byte) (value & 0xff);
		dst[offset + 1] = (byte) ((value & 0xff00) >> 8);
		dst[offset + 2] = (byte) ((value & 0xff0000) >> 16);
		dst[offset + 3] = (byte) ((value & 0xff000000) >> 24);
	}
	
 	/**
 	 * These are the only two values a border pixel may have: fully clear, or opaque black.
 	 */
 	private final boolean isTransparent(int color) {
 		return color == 0x00000000 || color == 0xff000000;
 	}
 	// All border pixels must be transparent or black, and at least one of them must be set
 	private final boolean isNinePatch(Bitmap img) {
 		boolean ninepatch = false;
 		int lastCol = 0, lastRow = 0;
 		int lastX = 0, lastY = 0;
 		int numCols = img.getWidth();
 		int numRows = img.getHeight();
 		// Below 3x3 there is no room for a border around any content.
 		if (numCols >= 3 && numRows >= 3 ) { 
 			ninepatch = true;
 			for (int x = 0; x < numCols; ++x) {
 				int pixel = img.getPixel(x, 0);
 				// Counts the marker pixels that aren't clear. Any color other than clear or black
 				// ends the scan as not a nine-patch.
 				if (pixel != 0) ++lastCol;
 				if (!isTransparent(pixel)) {
 					ninepatch = false;
 					break;
 				}
 				pixel = img.getPixel(x, numRows-1);
 				if (pixel != 0) ++lastRow;
 				if (!isTransparent(pixel)) {
 					ninepatch = false;
 					break;
 				}
 			}
 			if (ninepatch) {
 				for (int y = 0; y < numRows; ++y ) {
 					int pixel = img.getPixel(0, y);
 					if (pixel != 0) ++lastX;
 					if (!isTransparent(pixel)) {
 						ninepatch = false;
 						break;
 					}
 					pixel = img.getPixel(numCols-1, y);
 					if (pixel != 0) ++lastY;
 					if (!isTransparent(pixel)) {
 						ninepatch = false;
 						break;
 					}
 				}
 			}
 		}
 		// A border with no marker at all is treated as a plain bitmap.
 		if (lastCol + lastRow + lastX + lastY == 0) {
 			ninepatch = false;
 		}
 		return ninepatch;
 	}
	private final Bitmap stripBorder( Bitmap src ) {
 		// Copies the inside without the 1-pixel frame, so a 10x12 bitmap becomes 8x10.
 		Bitmap dst = Bitmap.createBitmap(
 			src.getWidth()-2, src.getHeight()-2, src.getConfig());
 		int colors[] = new int[dst.getWidth() * dst.getHeight()];
 		src.getPixels(colors, 0, dst.getWidth(), 1, 1, dst.getWidth(), dst.getHeight());
 		dst.setPixels(colors, 0, dst.getWidth(), 0,0, dst.getWidth(), dst.getHeight());
 		return dst;
 	}

	/**
	 * Creates an instance of NinePatchDrawable or BitmapDrawable (if not stretchable)
	 * @param nineBitmap source bitmap, may be null
	 * @param context context used for resources
	 * @return the created drawable, or null if the bitmap is null
	 */
	public Drawable createDrawable(Bitmap nineBitmap, Context context) {
		Drawable drawable = null;
		if(nineBitmap != null)
		{
			boolean ninePatched = isNinePatch(nineBitmap);
			if (ninePatched) {
				byte[] chunk = encodeChunk(nineBitmap);
				// The chunk is built from the bordered bitmap, while the drawable gets the
				// stripped one.
				drawable = new NinePatchDrawable(context.getResources(), stripBorder(nineBitmap),
					chunk, new Rect(1,1,1,1), "");
			} else {
				drawable = new BitmapDrawable(context.getResources(), nineBitmap);
			}
		}
		
		
		return drawable;
	}
	
	class PatchRun {
		public int start;
	 	public int color;
	}
	
	/**
	 * Encodes the 9-patch border markers of the given Bitmap into a chunk byte array
	 * @param chunk bitmap with a 9-patch border
	 * @return Array of bytes
	 */
	public final byte[] encodeChunk( final Bitmap chunk ) {
		final int pad = 1;
		// Array for sections
		ArrayList<PatchRun> vruns = new ArrayList<PatchRun>();
		// Runs start from the corner pixel. A run is recorded at each color change and keeps the
		// color from before the change. The last stretch up to the edge is never recorded.
		int fc = chunk.getPixel(0, 0);
		int nv = 0;
		for( int i = 1; i < chunk.getWidth(); i++ ) {
			int ci = chunk.getPixel(i,0);
			// For example, a top row of clear, clear, black, black, clear changes at 2 and 4,
			// which gives nv = 2.
			if ( ci != fc ) { // Change detected
				PatchRun run = new PatchRun();
				run.start = i;
				run.color = fc;
				fc=ci;
				nv++;
				vruns.add(run);
			}
		}
		ArrayList<PatchRun> hruns = new ArrayList<PatchRun>();
		fc = chunk.getPixel(0, 0);
		int nh = 0;
		for( int i = 1; i < chunk.getHeight(); i++ ) {
			int ci = chunk.getPixel(0,i);
			if ( ci != fc ) { // Change detected
				PatchRun run = new PatchRun();
				run.start = i;
				run.color = fc;
				fc = ci;
				nh++;
				hruns.add(run);
			}			
		}
		// Only the size of col matters, since every color slot is written below as 1.
		ArrayList<Integer> col = new ArrayList<Integer>();
		for( int j = 0; j < hruns.size(); j++ ) {
			int c = hruns.get(j).color;
			for( int i = 0; i < vruns.size(); i++ ) {
				if ( c == 0 ) col.add((vruns.get(i).color != 0) ? 1 : 0);
				else col.add((hruns.get(j).color != 0) ? 1 : 0);
			}
			if ( c == 0 ) col.add((col.get(col.size()-1) == 1) ? 0 : 1);
			else col.add(1);
		}
		for( int i = 0; i < vruns.size()+1; i++ ) col.add(col.get(i));
		int nc = col.size();
		byte chunk2[] = new byte[32 + nv*32 + nh*32 + nc*32];
		chunk2[0] = 0;
		// Each count is stored in one byte, so counts above 255 wrap.
		chunk2[1] = (byte) (nv & 0xff);
		chunk2[2] = (byte) (nh & 0xff);
		chunk2[3] = (byte) (nc & 0xff);
		for( int i = 0; i < vruns.size(); i++ ) {
			int r = vruns.get(i).start;
			// Subtracting pad moves positions into stripped coordinates, so changes at 2 and 4 are
			// written as 1 and 3.
			writeIntLE(chunk2, 32+i*4, r-pad);
		}
		int s = 32 + nv*4;
		for( int i = 0; i < hruns.size(); i++ ) {
			int r = hruns.get(i).start;
			writeIntLE(chunk2, s+i*4, r-pad);
		}
		
		s += nh*4;
		for( int i = 0; i < col.size(); i++ ) {
			writeIntLE(chunk2, s+i*4, 1);

		}
		return chunk2;
 	}
}
