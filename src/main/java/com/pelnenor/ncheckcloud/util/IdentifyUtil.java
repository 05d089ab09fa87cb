/*
 * Runs identification and event recording as background AsyncTasks and reports results through one
 * static callback. Identification sends image data to DataService and hands back the identified
 * persons. Recording walks the session's group persons, sends one event log for each marked, not
 * yet recorded person with a shared timestamp and location, then uploads unidentified images on a
 * separate thread. Static flags allow one job of each kind at a time; each is cleared when its
 * task finishes or is cancelled.
 */
package com.pelnenor.ncheckcloud.util;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;

import com.pelnenor.ncheckcloud.logic.GroupPerson;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdDataSubType;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdentifiedPersonView;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IdentifyUtil {

	/**
	 * identifyCompleted, recordCompleted and recordProgress are called from the tasks' main-thread
	 * steps.
	 */
	public interface IdentifyCallback {
		public void identifyCompleted(List<IdentifiedPersonView> identifiedPersons);

		public void recordCompleted(Map<GroupPerson, NCheckResponse<EventReport>> reports, int failCount);

		public void identifyProgress(int progress);

		public void recordProgress(int progress);
	}

	private static class ProcessEvent extends AsyncTask<Void, Integer, NCheckResponse<List<IdentifiedPersonView>>> {
		private byte[] data;
		private long startTime;

		public ProcessEvent(byte[] data) {
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NCheckResponse<List<IdentifiedPersonView>> doInBackground(Void... params) {
			startTime = System.currentTimeMillis();
			NCheckResponse<List<IdentifiedPersonView>> response = DataService.identifyUsersFromGroup(data);
			LoggerUtil.log(LOG_TAG,
					"\nNetwork Time: " + (System.currentTimeMillis() - startTime));
			return response;
		}

		@Override
		protected void onPostExecute(NCheckResponse<List<IdentifiedPersonView>> response) {
			super.onPostExecute(response);
			// A failed status passes null to the callback, so a receiver tells failure from an
			// empty list by null.
			if (response.getStatusCode() == NCheckResponseStatus.SUCCESS) {
				List<IdentifiedPersonView> identifiedPersons = response.getReturnValue();
				if (callback != null)
            		callback.identifyCompleted(identifiedPersons);
            }
			else {
				if (callback != null)
					callback.identifyCompleted(null);
				LoggerUtil.log(LOG_TAG,
						response.getStatusCode() + "  " + response.getStatusDescription());
			}
			// Not reached after cancel, since AsyncTask then skips onPostExecute;
			// cancelIdentification clears the flag itself for that case.
			isIdentifying = false;
		}
	}

	public static class RecordEvent extends AsyncTask<Void, Integer, Boolean> {
		private int failCount;
		private Map<GroupPerson, NCheckResponse<EventReport>> reports;
		private Date date;
		/**
		 * Read once when the task is built; getCurrentBestLocation gives null for a fix older than
		 * ten seconds, and the events then carry Double.MIN_VALUE as latitude and longitude.
		 */
		private Location lastLocation = LocationUtil.getCurrentBestLocation();
		private EventType eventType;
        private String bypass;

        public RecordEvent(EventType eventType) {
			super();
			this.failCount = 0;
			// One timestamp is taken here so every event of this run, identified or not, carries
			// the same date.
			this.date = new Date();
			this.reports = new HashMap<GroupPerson, NCheckResponse<EventReport>>();
			this.eventType = eventType;
			this.bypass = MultifaceSession.getByPassComment();
		}

        @Override
		protected Boolean doInBackground(Void... params) {

			boolean success = true;

			List<GroupPerson> groupPersons = MultifaceSession.getGroupPersons();
			// total counts every person, marked or not, so progress reaches 100 after the last
			// one: with 4 persons it reads 25, 50, 75, 100. An empty list skips the loop and its
			// division.
			int total = groupPersons.size(), current = 0;
			for (GroupPerson groupPerson : groupPersons) {
				// Persons recorded by an earlier run are skipped, so a repeated recordEvent sends
				// only the ones still open.
				if (groupPerson.isMarkedForRecording() && !groupPerson.isEventRecorded()) {

                    byte[] image = groupPerson.getIdentifiedImage() != null
                            ? BitmapUtil.toByteArray(groupPerson.getIdentifiedImage()) : null;
                    NCheckResponse<EventReport> response = DataService.recordEventlog(DeviceSettings.getPeripheral(IdDataSubType.FACE).getPeripheralCode(),
                            date,
                            lastLocation != null ? lastLocation.getLatitude() : Double.MIN_VALUE,
                            lastLocation != null ? lastLocation.getLongitude() : Double.MIN_VALUE,
                            LocationUtil.getAddress(),
                            groupPerson.getPerson().getPersonId(),
                            image,
                            eventType,
                            bypass);

					if (response.getStatusCode() == NCheckResponseStatus.SUCCESS) {
						groupPerson.setEventRecorded(true);
					}
					else {
						// A failed send leaves the person open for a later run and still puts the
						// response in reports for the callback.
						groupPerson.setEventRecorded(false);
						++ failCount;
						success = false;
					}
					reports.put(groupPerson, response);
				}
				++ current;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Returning here also skips the unidentified-image upload, and as the task is
					// cancelled onPostExecute is skipped too.
					e.printStackTrace();
					// Cancelled: the remaining persons are not sent.
					return false;
				}
				publishProgress(current * 100 / total);
			}
			// The uploads run on their own thread, so this returns, and onPostExecute may report,
			// before they finish.
			recordUnIdentified(MultifaceSession.getUnidentifiedImages());
			return success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (callback != null)
				callback.recordProgress(values[0]);
          }

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The Boolean result is not passed on; failCount carries the outcome, 0 when every
			// send succeeded.
			if (callback != null)
				callback.recordCompleted(reports, failCount);
			isRecording = false;
		}

		private void recordUnIdentified(final List<Bitmap> images) {
			// A fresh single-thread executor per run keeps the uploads off the AsyncTask worker.
			ExecutorService service = Executors.newSingleThreadExecutor();
			service.submit(new Runnable() {
				@Override
				public void run() {
					recordUnidentifiedImages(images);
				}
			});
			// The submitted upload still runs; the thread ends after it.
			service.shutdown();
		}

		private void recordUnidentifiedImages(List<Bitmap> images) {
			for (Bitmap image : images) {
				// Null images are skipped; each upload's status is only logged, never reported to
				// the callback.
				if (image != null) {
					byte[] imageData = BitmapUtil.toByteArray(image);
					String peripheralCode = DeviceSettings.getPeripheral(IdDataSubType.FACE).getPeripheralCode();
					NCheckResponse<Void> response = DataService.recordUnidentifiedEventlog(peripheralCode,
							date,
							lastLocation != null ? lastLocation.getLatitude() : Double.MIN_VALUE,
							lastLocation != null ? lastLocation.getLongitude() : Double.MIN_VALUE,
							LocationUtil.getAddress(),
							imageData,
							eventType,
							bypass);
					LoggerUtil.log(LOG_TAG, "Recording unidentified: " + (response != null ? response.getStatusCode() : "NULL"));
				}
			}
		}
	}

	private static final String LOG_TAG = IdentifyUtil.class.getSimpleName();
	private static boolean isIdentifying = false;
	private static boolean isRecording = false;
	private static IdentifyCallback callback;
	private static AsyncTask<Void, Integer, NCheckResponse<List<IdentifiedPersonView>>> processEvent;
	private static RecordEvent recordEvent;

	public static void cancelIdentification() {
		if (processEvent != null) {
			// cancel(true) interrupts the worker; the flag is reset here because the task's
			// onPostExecute won't run.
			processEvent.cancel(true);
			processEvent = null;
		}
		isIdentifying = false;
	}

	public static void cancelRecording() {
		if (recordEvent != null) {
			recordEvent.cancel(true);
			recordEvent = null;
		}
		isRecording = false;
	}

	public static boolean identifyImage(byte[] data) {

        // A call during a running identification is refused with false rather than queued.
        if (!isIdentifying) {
			isIdentifying = true;
			if (processEvent != null)
				processEvent.cancel(true);
			processEvent = new ProcessEvent(data);
			processEvent.execute();
			return true;
		}
		return false;
	}

	public static boolean isIdentifying() {
		return isIdentifying;
	}

	public static boolean isRecording() {
		return isRecording;
	}

	public static boolean recordEvent(EventType eventType) {
		if (!isRecording) {
			isRecording = true;
			if (recordEvent != null) {
				recordEvent.cancel(true);
			}
			// Each call builds a new RecordEvent, so location, timestamp and bypass comment are
			// read afresh.
			recordEvent = new RecordEvent(eventType);
			recordEvent.execute();
			return true;
		}
		return false;
	}

	/**
	 * One callback serves both tasks; replacing it redirects results of tasks already running, and
	 * null silences them.
	 */
	public static void setCallback(IdentifyCallback callback) {
		IdentifyUtil.callback = callback;
	}
}
