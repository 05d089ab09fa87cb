/*
 * Enrols a face on TemplateActivity, started from MainActivity after an on-premises registration
 * against a local CloudServer, with the FaceCamera shadow in place. takePhoto loads a face image
 * as the shadow's picture, presses capture and follows until the capture button is enabled again.
 * A face that matches another person is refused with a toast and leaves the screen open. Bob's own
 * face replaces his stored face and finishes the screen.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.FaceCamera;
import com.pelnenor.ncheckcloud.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceCamera.class)
public class TemplateActivityTest {

	private CloudServer server;
	@Rule
	public final AppHost app = new AppHost();

	@After
	public void stopServer() {
		server.stop();
	}

	private void takePhoto(Activity screen, String face) throws Exception {
		FaceCamera.picture = Files.readAllBytes(Paths.get("stubs/server/face-" + face + ".png"));
		screen.findViewById(R.id.fab).performClick();
		app.follow(() -> screen.findViewById(R.id.fab).isEnabled());
	}

	@Test
	public void theCroppedPhotoIsEnrolledAndTheAnswerToasted() throws Exception {
		server = CloudServer.start(0);
		FaceCamera.install();
		app.registerOnPremises(server.port(), "2BOB0001");
		MainActivity main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		main.startActivityForResult(new Intent(main, TemplateActivity.class), 1);
		Activity template = app.follow(() -> app.top() instanceof TemplateActivity);
		// Before the camera opens, the capture and resolution buttons do nothing.
		template.findViewById(R.id.fab).performClick();
		template.findViewById(R.id.fab_camera_resolution).performClick();
		// The capture button staying enabled shows that the clicks made before the preview started
		// no capture.
		assertTrue(template.findViewById(R.id.fab).isEnabled());
		// A camera whose preview sizes are no picture size previews at its own size.
		FaceCamera.previewSizes = "1280x720";
		TextureView texture = template.findViewById(R.id.textureView);
		SurfaceTexture surface = new SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
		// The last camera in FaceCamera.opened is the one this preview opened.
		assertTrue(shadowOf(FaceCamera.opened.get(FaceCamera.opened.size() - 1)).isPreviewing());
		CloudServer.Person bob = server.persons().get(1);
		// The face array is kept by reference so assertSame can show that the refused capture left
		// it untouched.
		byte[] before = bob.face();

		takePhoto(template, "ann");
		assertEquals(template.getString(R.string.face_is_matching_with_existing_user), ShadowToast.getTextOfLatestToast());
		assertSame(before, bob.face());
		assertFalse(template.isFinishing());

		takePhoto(template, "bob");
		assertTrue(ShadowToast.showedToast(template.getString(R.string.successfully_added)));
		// Compared by content, the new face must differ from the kept one.
		assertFalse(Arrays.equals(before, bob.face()));
		assertTrue(template.isFinishing());
	}
}
