/*
 * Registers the device against a local CloudServer, opens the person detail screen from
 * MainActivity and checks what it shows once loading ends: the name as toolbar title, the e-mail,
 * the employee id and a photo 64 pixels wide. It then builds a second PersonDetailActivity through
 * Robolectric and recreates it. That screen must show the same e-mail and reload after an edit
 * result. The server started inside the test is stopped by the @After method.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PersonDetailTest {

	private CloudServer server;
	@Rule
	public final AppHost app = new AppHost();

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theDevicePersonIsShownWithTheServersPhoto() throws Exception {
		server = CloudServer.start(0);
		app.registerOnPremises(server.port(), "2BOB0001");
		MainActivity main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		main.startActivity(new Intent(main, PersonDetailActivity.class));
		Activity detail = app.follow(() -> app.top() instanceof PersonDetailActivity);
		// The loading indicator turning GONE is the signal that details have arrived, and every
		// assertion below reads views filled after that.
		app.follow(() -> detail.findViewById(R.id.loading_details).getVisibility() == View.GONE);
		assertEquals("Bob Baker", ((CollapsingToolbarLayout) detail.findViewById(R.id.toolbar_layout)).getTitle().toString());
		assertEquals("bob@example.com", ((TextView) detail.findViewById(R.id.toolbar_text)).getText().toString());
		assertEquals("E002", ((TextView) detail.findViewById(R.id.textEmpId)).getText().toString());
		BitmapDrawable photo = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.imagePhoto)).getDrawable();
		assertNotNull(photo);
		assertEquals(64, photo.getBitmap().getWidth());

		// Recreated, as on rotation, the screen keeps its title and still refreshes after an edit.
		ActivityController<PersonDetailActivity> turned = Robolectric.buildActivity(PersonDetailActivity.class).setup().recreate();
		PersonDetailActivity again = turned.get();
		app.follow(() -> again.findViewById(R.id.loading_details).getVisibility() == View.GONE);
		assertEquals("bob@example.com", ((TextView) again.findViewById(R.id.toolbar_text)).getText().toString());
		// Delivering RESULT_OK with this request code must make the indicator VISIBLE at once, as
		// the next assertion checks, and GONE again after the reload.
		again.onActivityResult(1200, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.loading_details).getVisibility());
		app.follow(() -> again.findViewById(R.id.loading_details).getVisibility() == View.GONE);
		// Tears down the controller's activity so it is not left running past the test.
		turned.pause().stop().destroy();
	}
}
