/*
 * Four keys naming device settings, such as dialog timeout and liveness.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum DeviceSettingKey {
	RESULT_DIALOG_TIMEOUT,
	LICENSE_ENABLED,
	FACE_LIVENESS_MODE,
	FACE_LIVENESS_THRESHOLD
}
