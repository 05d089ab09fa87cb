/*
 * Answers two yes/no questions about a DeviceRegistrationStatus by scanning its group or custom
 * settings for one key whose value parses as true.
 */
package com.pelnenor.ncheckcloud.util;

import com.pelnenor.ncheckcloud.logic.communication.bo.CustomSetting;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceMode;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceRegistrationStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.GroupSetting;

public class CustomSettingsUtil {

    private CustomSettingsUtil() {
        // no need to initialize
    }

    /**
     * True only for a registered GROUP-mode device whose group settings hold MANUAL_FACE_SELECTION
     * with a value of "true" in any case. The scan stops at the first true entry, so an earlier
     * duplicate set to false does not block it.
     */
    public static boolean isAllowedManualSelectGroupFaceImage(DeviceRegistrationStatus regStatus) {
        if (!regStatus.isRegistered() || (regStatus.getDeviceMode() != DeviceMode.GROUP)
                || regStatus.getGroupSettings() == null) {
            return false;
        }

        for (GroupSetting setting : regStatus.getGroupSettings()) {
            if (setting.getGroupSettingKey() == GroupSetting.GroupSettingKey.MANUAL_FACE_SELECTION &&
                    Boolean.parseBoolean(setting.getGroupSettingValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule for USER mode and the ALLOW_WITHOUT_BIOMETRIC custom setting; an unregistered
     * device or a null list gives false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isAllowedWithoutBiometric(DeviceRegistrationStatus regStatus) {
        if (!regStatus.isRegistered() || (regStatus.getDeviceMode() != DeviceMode.USER)
                || regStatus.getCustomSettings() == null) {
            return false;
        }

        for (CustomSetting setting : regStatus.getCustomSettings()) {
            if (setting.getCustomSettingKey() == CustomSetting.CustomSettingKey.ALLOW_WITHOUT_BIOMETRIC &&
                    Boolean.parseBoolean(setting.getCustomSettingValue())) {
                return true;
            }
        }

        return false;
    }

}
