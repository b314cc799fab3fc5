/*
 * Exercises the viewer's camera page: opening a camera when the preview surface appears, answering
 * the engine's photo and sticker requests, saving to the gallery, and taking the camera away on
 * the next page. turnTo points the engine's page path and type at a cache folder and starts the
 * page through the sound manager, which attaches or detaches NDKCamera's layout on MainFrame.
 * surfaceCreated acts as the system by calling each surface callback of the preview; a camera is
 * open only after that. picture then posts a request to the picture handler, and each request,
 * even one that fails, ends with setphotobg() to the engine.
 */
package com.tellavex.kidsworld.common;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import Bluepin.lib.BmaBitmap;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKCamera;
import camera_view.cameraView;
import standin.Engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {
	// The viewer turns to a page of the given type (14: camera page)
	private static File turnTo(int type) {
		// Each page type gets its own folder under the cache, and the photo files are written into
		// it.
		File page = new File(NDKActivity.BSC_Activity.getCacheDir(), "page" + type);
		page.mkdirs();
		Engine.set("page.path", page.getPath());
		Engine.set("page.type", "" + type);
		// The page is started only after both engine values are set, so the page code finds the
		// new path and type.
		NDKActivity.getSoundManager().startPage(1, 3);
		KidsWorldApp.idle(0);
		return page;
	}

	// The system creates the surface of the preview once it is on screen
	private static cameraView surfaceCreated() {
		cameraView preview = NDKActivity.getNDKCamera().getPreView();
		// Each callback gets surfaceCreated and then surfaceChanged with a 1280 by 752 size, the
		// order in which the system reports a new surface.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 1280, 752);
		}
		return preview;
	}

	// The engine asks for a photo (mode 0) or for a sticker on the photo (mode 1)
	private static void picture(String sticker, int mode) {
		// The sticker is placed at 100,100; mode 0 takes a new photo and mode 1 puts the sticker
		// on the existing one.
		Bundle data = new Bundle();
		data.putString("CAMERA_OBJPATH", sticker);
		data.putInt("CAMERA_OBJX", 100);
		data.putInt("CAMERA_OBJY", 100);
		data.putInt("CAMERA_HANDLERMODE", mode);
		// obtainMessage binds the message to the picture handler, so sendToTarget queues it there
		// and idle(0) runs it.
		Message message = NDKActivity.getNDKCamera().getPictureHandler().obtainMessage();
		message.setData(data);
		message.sendToTarget();
		KidsWorldApp.idle(0);
	}

	@Test
	public void cameraPageShowsThePreviewTakesAndSavesAPhoto() throws Exception {
		KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle/");
		File page = turnTo(14);
		NDKCamera camera = NDKActivity.getNDKCamera();

		assertSame(NDKActivity.MainFrame, camera.getCameraLayout().getParent());
		cameraView preview = surfaceCreated();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		KidsWorldApp.engineCalls();

		picture(page + "/sticker.png", 0);
		assertTrue(KidsWorldApp.engineCalls().endsWith("setphotobg()"));
		File photo = new File(page, "photode.png");
		// Only the first four bytes are read, enough to compare with the PNG signature.
		byte[] head = new byte[4];
		new FileInputStream(photo).read(head);
		assertNotEquals("\u0089PNG", new String(head, "ISO-8859-1")); // AES-encrypted
		Bitmap decrypted = BmaBitmap.CreateBitmap_UseEncodeFile(photo.getPath());
		// The decrypted photo measures 1024 by 768, not the surface's 1280 by 752, and no plain
		// photo.png is left beside it.
		assertEquals("1024x768", decrypted.getWidth() + "x" + decrypted.getHeight());
		assertFalse(new File(page, "photo.png").exists());
		// A sticker request rewrites photode.png and keeps the 1024 width.
		picture(page + "/sticker.png", 1);
		assertTrue(KidsWorldApp.engineCalls().endsWith("setphotobg()"));
		assertEquals(1024, BmaBitmap.CreateBitmap_UseEncodeFile(photo.getPath()).getWidth());

		// Even with empty names and empty coordinate lists, photosave writes exactly one file
		// under DCIM and shows the saved toast.
		preview.photosave("", "", new ArrayList<Integer>(), new ArrayList<Integer>());
		KidsWorldApp.idle(0);
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/Kids WORLD").list().length);
		assertEquals("The photo was saved.", ShadowToast.getTextOfLatestToast());

		// Turning to a type-3 page detaches the camera layout and stops the preview.
		turnTo(3);
		assertNull(camera.getCameraLayout().getParent());
		assertFalse(shadowOf(preview.mCamera).isPreviewing());

		RandomAccessFile cut = new RandomAccessFile(photo, "rw"); // a photo written only in part does not decrypt
		cut.setLength(photo.length() - 100);
		cut.close();
		assertNull(BmaBitmap.CreateBitmap_UseEncodeFile(photo.getPath()));
	}

	@Test
	public void flipOpensTheBackCameraAndAPhotoWithoutCameraStillEndsThePicture() {
		KidsWorldApp.startViewer("/sdcard/Bluepin/Sample.bundle/");
		File page = turnTo(14);
		KidsWorldApp.engineCalls();

		picture(page + "/sticker.png", 0); // before the surface, no camera is open
		// Without a camera the request fails with a toast but still sends setphotobg(), so the
		// engine is not left waiting.
		assertEquals("Not support Camera", ShadowToast.getTextOfLatestToast());
		assertTrue(KidsWorldApp.engineCalls().endsWith("setphotobg()"));
		// Message 2 to the camera handler, sent before the surface exists, sets cfacing to 0, so
		// the surface then opens camera 0.
		NDKActivity.getNDKCamera().getCameraHandler().sendEmptyMessage(2);
		KidsWorldApp.idle(0);
		cameraView preview = surfaceCreated();
		assertEquals(0, preview.cfacing);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
	}

	@Test
	public void dreamWorldRecordsItsPagesAndOpensTheCameraPage() {
		// In DreamWorld, each turn appends the engine's page number to FileWriteRead.ViewPageList,
		// in order, here 2 then 5.
		KidsWorldApp.startDreamWorld();
		Engine.set("page.number", "2");
		turnTo(3);
		Engine.set("page.number", "5");
		File page = turnTo(14);

		assertEquals(Arrays.asList(2, 5), FileWriteRead.ViewPageList);
		// The current page path is the folder of the page turned to last.
		assertEquals(page.getPath(), NDKActivity.getNDKPathinfo().getCurrentPagePath());
		assertSame(NDKActivity.MainFrame, NDKActivity.getNDKCamera().getCameraLayout().getParent());
	}
}
