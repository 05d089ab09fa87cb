/*
 * Shows the details of the person registered on the device. onCreateView binds the views and
 * starts InitializeUser, an AsyncTask. On the UI thread it reads the person from DeviceSettings,
 * then fetches and Base64-decodes that person's thumbnail in the background, then fills the text
 * fields and photo. If no person is found, it shows a toast and finishes the activity. update()
 * starts a fresh load, and onDetach cancels the task held in initializeUser.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;

public class PersonDetailFragment extends Fragment {

    private ProgressBar loadingDetails;
    private TextView textEmpId;
    private TextView textPhoneNumber;
    private TextView textAddress;
    private TextView textCity;
    private TextView textState;
    private TextView textCountry;
    private TextView textZip;
    private ImageView imagePhoto;
    /**
     * Holds the task started in onCreateView so onDetach can cancel it. onPostExecute sets it back
     * to null.
     */
    private InitializeUser initializeUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_detail, container, false);

        loadingDetails = view.findViewById(R.id.loading_details);
        imagePhoto = view.findViewById(R.id.imagePhoto);

        textEmpId = view.findViewById(R.id.textEmpId);
        textPhoneNumber = view.findViewById(R.id.textPhone);
        textAddress = view.findViewById(R.id.textAddress);
        textCity = view.findViewById(R.id.textCity);
        textState = view.findViewById(R.id.textState);
        textCountry = view.findViewById(R.id.textCountry);
        textZip = view.findViewById(R.id.textZip);

        initializeUser = new InitializeUser();
        initializeUser.execute();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (initializeUser != null) {
            // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // the views are not touched after detach. Passing true also interrupts a network call
            // in progress.
            initializeUser.cancel(true);
        }
    }

    /**
     * Each call starts its own task. Overlapping calls each fill the views when they finish.
     */
    public void update() {
        new InitializeUser().execute();
    }

    private class InitializeUser extends AsyncTask<Void, Void, Void> {

        private Person currentPerson;
        private byte[] currentPersonThumbnail;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDetails.setVisibility(View.VISIBLE);
            // A person is loaded only in personal registration mode. Otherwise currentPerson stays
            // null and onPostExecute finishes the activity.
            if (DeviceSettings.isPersonalRegistration())
                currentPerson = DeviceSettings.getPerson();

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (currentPerson != null) {
                // The network fetch runs here, off the UI thread. Only the decoded bytes are
                // handed to onPostExecute.
                NCheckResponse<String> photoResponse = DataService.getUserThumbnail(currentPerson);
                // Any failed status or null value leaves the thumbnail null, and the existing
                // photo stays as it is.
                if (photoResponse.getStatusCode() == NCheckResponseStatus.SUCCESS && photoResponse.getReturnValue() != null) {
                    // Base64.decode throws IllegalArgumentException on malformed input, and
                    // nothing here catches it.
                    currentPersonThumbnail = Base64.decode(photoResponse.getReturnValue(), Base64.DEFAULT);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                if (currentPerson != null) {
                    textEmpId.setText(currentPerson.getEmployeeCode());
                    textPhoneNumber.setText(currentPerson.getPrimaryTelephone());
                    textAddress.setText(new StringBuilder()
                            .append(currentPerson.getAddress1() != null ? currentPerson.getAddress1() + "\n" : "")
                            .append(currentPerson.getAddress2() != null ? currentPerson.getAddress2() : "").toString());
                    textCity.setText(currentPerson.getCity());
                    textState.setText(currentPerson.getStateProvinceRegion());
                    textCountry.setText(currentPerson.getCountry());
                    textZip.setText(currentPerson.getZipOrPostalCode());
                    if (currentPersonThumbnail != null) {

                        imagePhoto.setImageBitmap(BitmapUtil.toBitmap((currentPersonThumbnail)));
                    }

                } else {
                    Toast.makeText(getActivity(), getString(R.string.loading_person_failed), Toast.LENGTH_LONG).show();
                    // With no person there is nothing to show, so the whole screen closes.
                    getActivity().finish();
                }
                loadingDetails.setVisibility(View.GONE);
            }
            // Runs on every completion, so onDetach has no finished task left to cancel.
            initializeUser = null;
            super.onPostExecute(aVoid);
        }
    }
}
