/*
 * Each constant records its broader IdDataType category, and two static methods map in both
 * directions between constants and BiometricType.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum IdDataSubType {

	USER_ID(IdDataType.ID), BARCODE(IdDataType.ID), RFID(IdDataType.ID), FACE(IdDataType.BIOMETRIC), FINGER(IdDataType.BIOMETRIC), IRIS(
					IdDataType.BIOMETRIC), SECRET(IdDataType.SECRET);

	/**
	 * USER_ID, BARCODE and RFID fall to default and give null. SECRET maps to secret even though
	 * its category is SECRET, not BIOMETRIC.
	 */
	public static BiometricType getBiometricType(IdDataSubType idDataSubType) {
		switch (idDataSubType) {
			case FACE:
				return BiometricType.face;
			case FINGER:
				return BiometricType.finger;
			case IRIS:
				return BiometricType.iris;
			case SECRET:
				return BiometricType.secret;

			default:
				return null;
		}
	}

	/**
	 * Inverse of getBiometricType for the four mapped values. A null argument throws
	 * NullPointerException from the switch.
	 */
	public static IdDataSubType getIdDataSubType(BiometricType biometricType) {
		switch (biometricType) {
			case face:
				return FACE;
			case finger:
				return FINGER;
			case iris:
				return IRIS;
			case secret:
				return SECRET;
			default:
				return null;
		}
	}

	private IdDataType idType;

	private IdDataSubType(IdDataType idType) {
		this.idType = idType;
	}

	public IdDataType getIdType() {
		return idType;
	}

}
