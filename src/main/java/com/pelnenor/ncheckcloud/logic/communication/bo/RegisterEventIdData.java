/*
 * Carries one piece of registration data read from a peripheral: the peripheral's id, a subtype
 * saying what kind of data it is, and two byte arrays. The nested RegisterEventDataSubType ties
 * each subtype to a broader RegisterEventDataType and converts to and from BiometricType. The
 * BiometricType constructor uses the same four-way mapping as getEventDataSubType, so both paths
 * yield the same subtype for face, finger, iris and secret.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class RegisterEventIdData {

    private long peripheralId;
    /**
     * Stays null when built by the no-argument constructor, or when the BiometricType constructor
     * gets a value its switch does not list.
     */
    private RegisterEventDataSubType eventDataSubType;
    private byte[] data;
    private byte[] rawData;

    public RegisterEventIdData() {
    }

    /**
     * Switching on a null biometricType throws NullPointerException, as any enum switch does.
     * Otherwise finger, for example, becomes FINGER, the same answer getEventDataSubType gives.
     */
    public RegisterEventIdData(long peripheralId, BiometricType biometricType, byte[] data, byte[] rawData) {
        this.peripheralId = peripheralId;
        switch (biometricType) {
            case face:
                this.eventDataSubType = RegisterEventDataSubType.FACE;
                break;
            case finger:
                this.eventDataSubType = RegisterEventDataSubType.FINGER;
                break;
            case iris:
                this.eventDataSubType = RegisterEventDataSubType.IRIS;
                break;
            case secret:
                this.eventDataSubType = RegisterEventDataSubType.SECRET;
                break;
        }
        this.data = data;
        this.rawData = rawData;
    }

    public RegisterEventIdData(long peripheralId, RegisterEventDataSubType eventDataSubType, byte[] data, byte[] rawData) {
        this.peripheralId = peripheralId;
        this.eventDataSubType = eventDataSubType;
        this.data = data;
        this.rawData = rawData;
    }


    public byte[] getData() {
        return data;
    }

    public RegisterEventDataSubType getEventDataSubType() {
        return eventDataSubType;
    }

    public long getPeripheralId() {
        return peripheralId;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setEventDataSubType(RegisterEventDataSubType eventDataSubType) {
        this.eventDataSubType = eventDataSubType;
    }

    public void setPeripheralId(long peripheralId) {
        this.peripheralId = peripheralId;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public enum RegisterEventDataSubType {

        /**
         * Each constant fixes its category here: EMAIL, EMP_CODE, BARCODE and RFID are ID, FACE,
         * FINGER and IRIS are BIOMETRIC, and SECRET has its own SECRET category.
         */
        EMAIL(RegisterEventDataType.ID), EMP_CODE(RegisterEventDataType.ID), BARCODE(RegisterEventDataType.ID),
        RFID(RegisterEventDataType.ID), FACE(RegisterEventDataType.BIOMETRIC),
        FINGER(RegisterEventDataType.BIOMETRIC), IRIS(RegisterEventDataType.BIOMETRIC), SECRET(RegisterEventDataType.SECRET);

        private RegisterEventDataType idType;

        private RegisterEventDataSubType(RegisterEventDataType idType) {
            this.idType = idType;
        }


        /**
         * Returns null for EMAIL, EMP_CODE, BARCODE and RFID, which have no case. SECRET maps to
         * secret even though getIdType reports SECRET rather than BIOMETRIC for it. A null
         * argument throws NullPointerException at the switch.
         */
        public static BiometricType getBiometricType(RegisterEventDataSubType eventDataType) {
            BiometricType biometricType = null;
            switch (eventDataType) {
                case FACE:
                    biometricType = BiometricType.face;
                    break;
                case FINGER:
                    biometricType = BiometricType.finger;
                    break;
                case IRIS:
                    biometricType = BiometricType.iris;
                    break;
                case SECRET:
                    biometricType = BiometricType.secret;
                    break;
            }
            return biometricType;
        }

        /**
         * Reverse of the method above. It returns null for any BiometricType outside the four
         * handled cases.
         */
        public static RegisterEventDataSubType getEventDataSubType(BiometricType biometricType) {
            RegisterEventDataSubType subType = null;
            switch (biometricType) {
                case face:
                    subType = RegisterEventDataSubType.FACE;
                    break;
                case finger:
                    subType = RegisterEventDataSubType.FINGER;
                    break;
                case iris:
                    subType = RegisterEventDataSubType.IRIS;
                    break;
                case secret:
                    subType = RegisterEventDataSubType.SECRET;
                    break;
                default:
                    break;

            }
            return subType;
        }

        public RegisterEventDataType getIdType() {
            return idType;
        }
    }

    public enum RegisterEventDataType {
        ID, BIOMETRIC, SECRET
    }

}
