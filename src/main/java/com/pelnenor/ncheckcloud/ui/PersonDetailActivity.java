/*
 * Shows the details of the person returned by DeviceSettings.getPerson, with name and email in a
 * collapsing toolbar and a PersonDetailFragment below. When a result for request code 1200 comes
 * back with RESULT_OK, the fragment and the toolbar texts are refreshed from the stored person,
 * and RESULT_OK is passed on to this activity's own caller.
 */
package com.pelnenor.ncheckcloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.ui.fragment.PersonDetailFragment;
import com.pelnenor.ncheckcloud.util.DeviceSettings;

/**
 * {@link android.app.Activity} representing a single Person detail screen.
 */
public class PersonDetailActivity extends AbstractNCheckActivity {

	/**
	 * Request code matched in onActivityResult to recognise the person edit result.
	 */
	private static final int PERSON_EDIT_ACTIVITY = 1200;

	/**
	 * Either created on a fresh start or looked up after a restore; it can be null if the lookup
	 * finds nothing.
	 */
	private PersonDetailFragment fragment;

	/**
	 * The name goes into the collapsing toolbar only when that layout is present, while the email
	 * always goes into the toolbar text.
	 */
	private void updateTitle() {
		CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
		Person p = DeviceSettings.getPerson();
		if (collapsingToolbarLayout != null) {
			collapsingToolbarLayout.setTitle(p.getFirstName() + " " + p.getLastName());
		}

		TextView toolbarText = findViewById(R.id.toolbar_text);
		toolbarText.setText(p.getEmail());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Returns true so the menu is displayed without changes.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled results are ignored.
		if (requestCode == PERSON_EDIT_ACTIVITY && resultCode == RESULT_OK) {
			if (fragment != null) {
				fragment.update();
			}
			updateTitle();
			// Passes RESULT_OK on so the caller also knows the person data changed.
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_person_detail);

		Toolbar toolbar = findViewById(R.id.detail_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		updateTitle();
		// The detail fragment is only added on a fresh start; when state is restored, the restored
		// fragment is kept.
		if (savedInstanceState == null) {
			fragment = new PersonDetailFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.person_detail_container, fragment);
			transaction.commit();
		} else {
			fragment = (PersonDetailFragment) getSupportFragmentManager().findFragmentById(R.id.person_detail_container);
		}
	}
}
