/*
 * Wraps a Person with per-session identification state: flags for identified, recorded and
 * marked-for-recording, the face bounds and score of the best match, and a cropped face bitmap.
 * Equality and hash delegate to the Person alone. Because of this, a fresh GroupPerson built from
 * the same Person finds the stored one in a list, which MultifaceSession relies on.
 */
package com.pelnenor.ncheckcloud.logic;

import android.graphics.Bitmap;

import com.pelnenor.ncheckcloud.logic.communication.bo.Person;

public class GroupPerson {

	private Person person;
	private boolean isIdentified;
	private boolean eventRecorded;
	private boolean markedForRecording;
	private float top, bottom, right, left;
	/**
	 * Stays 0 until a match is stored, so the first match with a non-negative score always
	 * replaces it.
	 */
	private int score;
	private Bitmap identifiedImage;

	public GroupPerson(Person person) {
		this.person = person;
		this.isIdentified = false;
		this.eventRecorded = false;
		this.markedForRecording = false;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GroupPerson) {
			GroupPerson p = (GroupPerson) o;
			// Flags, bounds and score play no part in equality; two wrappers of equal persons are
			// equal whatever their state.
			return this.person.equals(p.getPerson());
		} else {
			return false;
		}
	}

	public float getBottom() {
		return this.bottom;
	}

	public Bitmap getIdentifiedImage() {
		return this.identifiedImage;
	}

	public float getLeft() {
		return this.left;
	}

	public Person getPerson() {
		return this.person;
	}

	public float getRight() {
		return this.right;
	}

	public int getScore() {
		return score;
	}

	public float getTop() {
		return this.top;
	}

	@Override
	public int hashCode() {
		return this.person.hashCode();
	}

	public boolean isEventRecorded() {
		return eventRecorded;
	}

	public boolean isIdentified() {
		return isIdentified;
	}

	public boolean isMarkedForRecording() {
		return markedForRecording;
	}

	public void setEventRecorded(boolean eventRecorded) {
		this.eventRecorded = eventRecorded;
	}

	/**
	 * Sets only the flag; bounds, score and the recording mark keep their previous values.
	 */
	public void setIdentified(boolean isIdentified) {
		this.isIdentified = isIdentified;
	}

	/**
	 * Recording a match also marks the person for recording, and it overwrites all four bounds and
	 * the score together.
	 */
	public void setIdentified(int score, float top, float bottom, float left,
			float right) {
		this.isIdentified = true;
		this.markedForRecording = true;
		this.top = top;
		this.bottom = bottom;
		this.right = right;
		this.left = left;
		this.score = score;
	}

	public void setIdentifiedImage(Bitmap bitmap) {
		this.identifiedImage = bitmap;
	}

	public void setMarkedForRecording(boolean markedForRecording) {
		this.markedForRecording = markedForRecording;
	}

}
