/*
 * Lists the configurable setting keys, each with a default value stored as a String. Defaults
 * taken from other enums use name(), and booleans and numbers go through String.valueOf, so
 * whoever reads a default must parse it back to its real type.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum SettingsKey {

    //Event Configuration Settings
    DAY_START_TIME("0"),
    /**
     * String.valueOf(2) yields "2", so this default is the same as writing the literal.
     */
    WEEK_START_DAY(String.valueOf(2)),
    MONTH_START_DATE("1"),
    DATE_FORMAT("yyyy-MM-dd"),
    TIME_FORMAT("HH:mm:ss"),
    DUPLICATE_EVENT_TIMEOUT("3"),



    //Token Registration
    GROUP_TOKEN_REGISTRATION_ATTEMPTS("1"),
    USER_TOKEN_REGISTRATION_ATTEMPTS("1"),

    //Kiosk Mode Settings
    LOG_UNIDENTIFIED_IMAGES(String.valueOf(true)),
    /**
     * Stores the constant's name, "MEDIUM", so the text must still match an EventlogThumbnailSize
     * constant if that enum is renamed.
     */
    EVENTLOG_IMAGE_SIZE(EventlogThumbnailSize.MEDIUM.name()),
    KIOSK_MODE_ENABLED("false"),
    KIOSK_MODE_EXIT_CODE(""),
    DEFAULT_WITH_OTHER_SHIFTS(AllowDefaultShift.ALLOW_WHEN_SHIFT.name()),
    ENABLE_MAX_BREAK_TIME(String.valueOf(false)),
    MAX_BREAK_TIME("24"),
    SHIFT_START_TIME(String.valueOf(0)),
    AUTO_CHECKOUT(String.valueOf(false)),
    SHIFT_END_TIME(String.valueOf(86399)),

    //Biometric Settings
    RECOGNITION_ACCURACY("48"),
    VERIFICATION_ACCURACY("36"),
    ENROLLMENT_ACCURACY("48"),
    FACE_CONFIDENCE("40"),
    FACE_QUALITY("40"),
    FINGER_QUALITY("50"),
    HIGH_SPEED_FACE_DETECTION("false"),
    RESULT_DIALOG_TIMEOUT("5"),

    //Device configuartion settings
    AUTOMATIC_REGISTRATION(String.valueOf(true)),
    OFFLINE_ENABLED(String.valueOf(false)),
    AUTO_SYNC_OFFLINE_DATA(String.valueOf(true)),
    AUTOMATIC_SYNC_INTERVAL("5"),
    SHOW_WORK_HOURS_CLIENT(String.valueOf(true)),
    ALLOW_WITHOUT_BIOMETRIC("false"),
    MANUAL_FACE_SELECTION("true"),

    LICENSE_ENABLED("false"),
    FACE_LIVENESS_MODE("NONE"),
    FACE_LIVENESS_THRESHOLD("50"),

    OFFLINE_CLIENT_LOGIN("admin"),
    GPS_REQUIREMENT(GPSRequirementKey.ALWAYS_GPS.name()),

    LATE_CHECKOUT_REASON(String.valueOf(false)),

    ENABLE_MANUAL_EVENTS(String.valueOf(false)),
    
    /**
     * The default is the name "SELECT_START_BUTTON", taken from the nested ManualCaptureStartTypes
     * below.
     */
    MANUAL_CAPTURE_START(ManualCaptureStartTypes.SELECT_START_BUTTON.name()),

    ENABLE_SELF_ENROLLMENT(String.valueOf(false)),
    ALLOW_VERIFY_BY_CLIENT(String.valueOf(false)),

    PDF_REPORT_FONT("en");

    /**
     * Final and set only by the constructor, so each key's default stays fixed for the life of the
     * program.
     */
    private final String defaultValue;

    SettingsKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public enum ManualCaptureStartTypes {
        CHECK_IN_CHECKOUT_SELECTION, SELECT_START_BUTTON
    }
}
