/*
 * Pairs a Person with an int score and four float box edges. Only the person and the assigned flag
 * have setters, so within this class the score and edges keep their default of zero.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class IdentifiedPersonView {

	private Person person;
	private int score;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private boolean isAssigned = false;

	public float getBottom() {
		return bottom;
	}

	public float getLeft() {
		return left;
	}

	public Person getPerson() {
		return person;
	}

	public float getRight() {
		return right;
	}

	public int getScore() {
		return score;
	}

	public float getTop() {
		return top;
	}

	public boolean isAssigned() {
		return isAssigned;
	}

	public void setAssigned(boolean isAssigned) {
		this.isAssigned = isAssigned;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

}
