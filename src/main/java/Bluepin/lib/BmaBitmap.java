/*
 * Static bitmap helpers crop a decoded or given bitmap, decode a file through AES.decryptStream,
 * draw one bitmap over another, write a PNG file, and ask the media scanner to index a path.
 */
package Bluepin.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BmaBitmap {
	/**
	 * drawrect holds x, y, width and height in that order. createBitmap throws if that rectangle
	 * reaches past the source bounds.
	 */
	public static Bitmap CutBitmapfromPath(String Path, ArrayList<Integer> drawrect) {
		Bitmap bit = BitmapFactory.decodeFile(Path);
		if (bit == null) return null;

		return Bitmap.createBitmap(bit, (int) drawrect.get(0), (int) drawrect.get(1), (int) drawrect.get(2), (int) drawrect.get(3));
	}

	public static Bitmap CutBitmapfromBit(Bitmap bit,ArrayList<Integer> drawrect) {
		return Bitmap.createBitmap(bit, (int) drawrect.get(0), (int) drawrect.get(1), (int) drawrect.get(2), (int) drawrect.get(3));
	}
	
	/**
	 * Returns null when the file is missing, cannot be opened, fails to decrypt or fails to
	 * decode.
	 */
	public static Bitmap CreateBitmap_UseEncodeFile(String Path) {
		Bitmap bitmap = null;
		File f = new File(Path);
		if (!f.exists()) {
			return bitmap;
		}
		InputStream tmpis = null;
		InputStream tmpin = null;
		try {
			tmpis = new BufferedInputStream(new FileInputStream(f));
		} catch (Exception e) {}

		if (tmpis != null) {
			tmpin = AES.decryptStream(tmpis);
		}

		if (tmpin != null) {
			bitmap = BitmapFactory.decodeStream(tmpin);
		}

		try {
			if (tmpis != null) tmpis.close();
			if (tmpin != null) tmpin.close();
		} catch (Exception e) {}

		return bitmap;
	}

	public static Bitmap MergeBitmap(Bitmap baseBmp, Bitmap overlayBmp, int distanceLeft, int distanceTop) {
		// The result keeps the base's size and config, so any part of the overlay that falls past
		// its edges is clipped.
		Bitmap resultBmp = Bitmap.createBitmap(baseBmp.getWidth(), baseBmp.getHeight(), baseBmp.getConfig());
		Canvas canvas = new Canvas(resultBmp);
		canvas.drawBitmap(baseBmp, 0, 0, null);
		canvas.drawBitmap(overlayBmp, distanceLeft, distanceTop, null);

		return resultBmp;
	}

	public static void SaveBitmapBit_OnFile(String Path,Bitmap Bit){
		File fileCacheItem = new File(Path);
		OutputStream out = null;
		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			// PNG is lossless, so the quality of 100 has no effect. Write failures are swallowed,
			// which can leave an empty file behind.
			Bit.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	public static void refreshSd(String Path) {
		Uri u = Uri.parse("file://" + Path);
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		i.setData(u);
		// Requires NDKActivity.BSC_Activity to be set.
		NDKActivity.BSC_Activity.sendBroadcast(i);
	}
}
