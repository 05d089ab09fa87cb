/*
 * Keeps the device's registration state in static fields and mirrors it to a private
 * SharedPreferences file as Gson JSON, with the DeviceView under one key and the last Eventlog
 * under another. initialize must run first, because it creates the editor, loads or creates the
 * DeviceView, and builds the peripheral and settings maps that the other methods read.
 * registerDevice replaces that state with a given view, and updateDevice merges later views into
 * it. Peripheral connectivity set through setConnectivity is kept only in memory.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import com.pelnenor.ncheckcloud.logic.communication.bo.Application;
import com.pelnenor.ncheckcloud.logic.communication.bo.Device;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceSetting;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceView;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdDataSubType;
import com.pelnenor.ncheckcloud.logic.communication.bo.Peripheral;
import com.pelnenor.ncheckcloud.logic.communication.bo.PeripheralConfiguration;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.RestrictedLocation;
import com.pelnenor.ncheckcloud.logic.communication.bo.SettingsKey;
import com.pelnenor.ncheckcloud.store.TempEventStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettings {

    private static final String LOG_TAG = DeviceSettings.class.getSimpleName();

    private static final String PREF_FILE_NAME = "NCheckCloudPref";
    private static final String REGISTERED_DEVICE_VIEW = "REGISTERED_DEVICE_VIEW";
    private static final String LAST_EVENT = "LAST_EVENTLOG";
    private static Gson gson = new Gson();
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static DeviceView deviceView;
    private static Eventlog lastEventlog;
    /**
     * initialize fills every key with its default, but registerDevice clears the map and keeps
     * only the view's settings, so keys can be missing afterwards.
     */
    private static Map<SettingsKey, String> deviceSettings = new HashMap<>();
    private static boolean registered;
    /**
     * Peripherals by type. After initialize the FACE entry is always present, because later calls
     * only add or replace entries.
     */
    private static Map<IdDataSubType, Peripheral> allPeripherals;
    /**
     * Built from the manufacturer and model with spaces replaced, and reused for the device code
     * and the default peripheral code.
     */
    private static final String DEVICE_CODE = StringUtil
            .replaceSpaces(Build.MANUFACTURER + '_' + Build.MODEL);

    /**
     * Builds a new map on each call, holding only a FACE peripheral. It is disconnected, unblocked
     * and has no peripheral id, which isBlocked treats as blocked.
     */
    private static Map<IdDataSubType, Peripheral> createDefaultPeripherals() {
        Map<IdDataSubType, Peripheral> peripherals = new HashMap<>();
        Peripheral facePeripheral = new Peripheral();
        facePeripheral.setPeripheralType(IdDataSubType.FACE);
        facePeripheral.setConnected(false);
        facePeripheral.setPeripheralCode(DEVICE_CODE + "_" + IdDataSubType.FACE);
        facePeripheral.setBlocked(false);
        facePeripheral.setPeripheralName(IdDataSubType.FACE.name());
        peripherals.put(IdDataSubType.FACE, facePeripheral);
        return peripherals;
    }

    public static String getDbId() {
        if (registered && deviceView.getServiceInfo() != null) {
            return deviceView.getServiceInfo().getDatabaseID();
        } else {
            return null;
        }
    }

    /**
     * For a new device, returns a fresh unregistered Device with a new random hardware id and the
     * default FACE peripheral. Otherwise it sets the stored device's peripherals to the connected
     * ones from allPeripherals and returns that device.
     */
    public static Device getDevice(final boolean newDevice) {

        Device device;
        if (newDevice) {
            device = getNewDevice();
            device.setPeripherals(createDefaultPeripherals().values());
        } else {
            device = deviceView.getDevice();
            List<Peripheral> connectedPeripherals = new ArrayList<>();
            for (Peripheral p : allPeripherals.values()) {
                if (p.isConnected()) {
                    connectedPeripherals.add(p);
                }
            }
            device.setPeripherals(connectedPeripherals);
        }

        return device;
    }

    /**
     * Falls back to the key's default when the map has no value, as can happen after
     * registerDevice.
     */
    public static String getDeviceSetting(SettingsKey key) {
        String setting = deviceSettings.get(key);
        if (setting == null) {
            setting = key.getDefaultValue();
        }
        return setting;
    }

    /**
     * Returns {title, company}, checked in order: the assigned user's full name, then the group
     * code, then "All users". Unregistered devices, and devices with none of the three, get two
     * empty strings.
     */
    public static String[] getHeaders() {
        if (registered) {
            if (deviceView.getDevice().getAssignedUser() != null) {
                return new String[]{deviceView.getDevice().getAssignedUser().getFirstName() + " " +
                        deviceView.getDevice().getAssignedUser().getLastName(),
                        deviceView.getDevice().getCustomer().getCompany()};
            } else if (deviceView.getDevice().getAssignedGroup() != null) {
                return new String[]{deviceView.getDevice().getAssignedGroup().getGroupCode(),
                        deviceView.getDevice().getCustomer().getCompany()};
            } else if (deviceView.getDevice().getCustomer() != null) {
                return new String[]{"All users",
                        deviceView.getDevice().getCustomer().getCompany()};
            }
        }
        return new String[]{"", ""};
    }

    public static Eventlog getLastEventlog() {
        return lastEventlog;
    }

    /**
     * A null device id is what initialize reads as unregistered; the hardware id is 15 random
     * alphanumeric characters.
     */
    private static Device getNewDevice() {
        Device device = new Device();
        device.setHardwareId(PasswordUtil.getRandomAlphaNumericString(15));
        device.setDeviceCode(DEVICE_CODE);
        device.setOperatingSystem("Android");
        device.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        device.setDescription(Build.MANUFACTURER + " " + Build.MODEL);
        device.setStatus(DeviceStatus.ENABLED);
        device.setApplication(Application.BIO_ATTENDANCE);
        device.setDeviceId(null);
        device.setPeripherals(new ArrayList<>());
        return device;
    }

    /**
     * Clears the configuration on the stored peripheral itself, so getPeripheralConfiguration for
     * that type yields null until updateDevice sets a new one.
     */
    public static Peripheral getPeripheral(IdDataSubType type) {
        Peripheral peripheral = allPeripherals.get(type);
        if (peripheral != null) {
            peripheral.setPeripheralConfiguration(null);
        }
        return peripheral;
    }

    /**
     * A type absent from allPeripherals makes get return null, and this call throws
     * NullPointerException.
     */
    public static PeripheralConfiguration getPeripheralConfiguration(IdDataSubType type) {
        return allPeripherals.get(type).getPeripheralConfiguration();
    }

    public static Person getPerson() {
        if (registered) {
            return deviceView.getDevice().getAssignedUser();
        } else {
            return null;
        }
    }

    public static Collection<RestrictedLocation> getRestrictedLocations() {
        return deviceView.getRestrictedLocation();
    }

    public static byte[] getThumbnail() {
        if (registered) {
            return deviceView.getThumbnail();
        } else {
            return null;
        }
    }

    /**
     * The steps are ordered so that registration, peripherals and settings are all derived from
     * whichever DeviceView ends up loaded.
     */
    public static void initialize(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        String view = sharedPreferences.getString(REGISTERED_DEVICE_VIEW, null);
        if (view != null) {
            try {
                deviceView = gson.fromJson(view, DeviceView.class);
            } catch (Exception e) {
                LoggerUtil.log(LOG_TAG, "Device string: " + view);
                LoggerUtil.log(LOG_TAG, "Failed to read the device view from preference", e);
                throw e;
            }
        } else {
            // On first run an unregistered view with empty lists is created and saved, so later
            // launches take the parsing branch.
            deviceView = new DeviceView();
            deviceView.setDevice(getNewDevice());
            deviceView.setRestrictedLocation(new ArrayList<>());
            deviceView.setDeviceSettings(new ArrayList<>());
            editor.putString(REGISTERED_DEVICE_VIEW, gson.toJson(deviceView));
            editor.apply();
        }

        registered = deviceView.getDevice().getDeviceId() != null;
        // Defaults go in first and stored peripherals then replace them by type, so a stored FACE
        // entry wins.
        allPeripherals = createDefaultPeripherals();
        if (deviceView.getDevice().getPeripherals() != null) {
            for (Peripheral peripheral : deviceView.getDevice().getPeripherals()) {
                allPeripherals.put(peripheral.getPeripheralType(), peripheral);
            }
        }

        // Settings are layered the same way: defaults first, then the stored values overwrite
        // matching keys.
        for (SettingsKey key : SettingsKey.values()) {
            deviceSettings.put(key, key.getDefaultValue());
        }
        if (deviceView.getDeviceSettings() != null) {
            for (DeviceSetting setting : deviceView.getDeviceSettings()) {
                deviceSettings.put(setting.getSettingKey(), setting.getSettingValue());
            }
        }

        String eventlogString = sharedPreferences.getString(LAST_EVENT, null);
        if (eventlogString != null) {
            try {
                // The parsed eventlog is also assigned to TempEventStore.lastEventlog, so both
                // fields hold the same object.
                TempEventStore.lastEventlog = lastEventlog = gson.fromJson(eventlogString, Eventlog.class);
            } catch (Exception e) {
                LoggerUtil.log(LOG_TAG, "Last eventlog string: " + eventlogString);
                LoggerUtil.log(LOG_TAG, "Failed to read the device view from preference", e);
                throw e;
            }
        }

    }

    /**
     * True when the type is unknown, has no peripheral id yet, or is flagged blocked. The default
     * FACE peripheral is therefore blocked until an id arrives.
     */
    public static boolean isBlocked(IdDataSubType type) {
        Peripheral peripheral = allPeripherals.get(type);
        return peripheral == null || peripheral.getPeripheralId() == null || peripheral.isBlocked();
    }

    /**
     * Reads the map with no default fallback, so a missing value parses as false.
     */
    public static boolean isOfflineEnabled() {
        return Boolean.parseBoolean(deviceSettings.get(SettingsKey.OFFLINE_ENABLED));
    }

    public static boolean isPersonalRegistration() {
        if (registered) {
            if (deviceView.getDevice().getAssignedUser() != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * The view's peripheral and settings lists are iterated without null checks, so both must be
     * non-null here.
     */
    public static void registerDevice(Context context, DeviceView view) {
        registered = true;
        deviceView = view;
        editor.putString(REGISTERED_DEVICE_VIEW, gson.toJson(view));
        // Only peripherals that carry an id add or replace the entry for their type; the others
        // leave the current entry in place.
        for (Peripheral peripheral : view.getDevice().getPeripherals()) {
            if (peripheral.getPeripheralId() != null) {
                allPeripherals.put(peripheral.getPeripheralType(), peripheral);
            }
        }
        // Settings are replaced outright, without the defaults, so getDeviceSetting must fall back
        // for any key the view omits.
        deviceSettings.clear();
        for (DeviceSetting setting : view.getDeviceSettings()) {
            deviceSettings.put(setting.getSettingKey(), setting.getSettingValue());
        }

        lastEventlog = null;
        editor.remove(LAST_EVENT);

        // commit writes, before returning, every edit queued on the shared editor, including the
        // view put and the LAST_EVENT removal above.
        editor.commit();

        SettingsUtil.setCheckoutNotificationFalse(context);
        NotificationUtil.cancelNotifications(context);
    }

    /**
     * Returns true only when the connected flag actually changes; an unknown type returns false.
     */
    public static boolean setConnectivity(IdDataSubType type, boolean status) {
        boolean isUpdated = false;
        Peripheral peripheral = allPeripherals.get(type);
        if (peripheral != null) {
            if (peripheral.isConnected() != status) {
                isUpdated = true;
            }
            peripheral.setConnected(status);
        }
        return isUpdated;
    }

    /**
     * A non-null eventlog is saved with apply, which writes in the background; clearing uses
     * commit, which writes before returning.
     */
    public static void setLastEventlog(Eventlog eventlog) {
        if (eventlog != null) {
            lastEventlog = eventlog;
            editor.putString(LAST_EVENT, gson.toJson(eventlog));
            editor.apply();
        } else {
            lastEventlog = null;
            editor.remove(LAST_EVENT);
            editor.commit();
        }
    }

    /**
     * Returns true when a known peripheral's blocked flag flips or a setting is new or changed.
     * Changes to a peripheral's name, id or configuration do not set it on their own.
     */
    public static boolean updateDevice(DeviceView view, Context context) {
        boolean updated = false;
        if (view != null && view.getDevice() != null) {
            if (view.getDevice().getPeripherals() != null) {
                for (Peripheral peripheral : view.getDevice().getPeripherals()) {
                    Peripheral knownPeripheral = allPeripherals.get(peripheral.getPeripheralType());
                    // Peripherals with no id, or of a type not already in allPeripherals, are
                    // ignored. Known ones are updated in place, so getPeripheral keeps returning
                    // the same objects.
                    if (knownPeripheral != null && peripheral.getPeripheralId() != null) {
                        if (!updated && knownPeripheral.isBlocked() != peripheral.isBlocked()) {
                            updated = true;
                        }
                        knownPeripheral.setBlocked(peripheral.isBlocked());
                        knownPeripheral.setPeripheralConfiguration(peripheral
                                .getPeripheralConfiguration());
                        knownPeripheral.setPeripheralName(peripheral.getPeripheralName());
                        knownPeripheral.setPeripheralId(peripheral.getPeripheralId());
                    }
                }
            }

            if (view.getDeviceSettings() != null) {
                for (DeviceSetting setting : view.getDeviceSettings()) {
                    String currSetting = deviceSettings.get(setting.getSettingKey());
                    // Only the listed keys are compared and written; keys missing from the list
                    // keep their current values.
                    if (currSetting == null || !currSetting.equals(setting.getSettingValue())) {
                        deviceSettings.put(setting.getSettingKey(), setting.getSettingValue());
                        updated = true;
                    }
                }
            } else {
                // A null settings list empties the map, so getDeviceSetting falls back to defaults
                // and isOfflineEnabled reads false.
                deviceSettings.clear();
            }

            // The stored view is replaced and saved even when nothing counted as updated.
            deviceView = view;
            editor.putString(REGISTERED_DEVICE_VIEW, gson.toJson(view));
            editor.apply();

            // NotificationUtil.checkAndUpdate runs when the view carries a last eventlog or has no
            // current person status, and receives the checkout-notification setting.
            if (view.getLastEventlog() != null || view.getPersonCurrentStatus() == null) {
                NotificationUtil.checkAndUpdate(context, view.getLastEventlog(),
                        SettingsUtil.isCheckOutNotificationEnabled(context));
            }
        } else {
            LoggerUtil.log(LOG_TAG, "Empty Deviceview / device");
        }

        return updated;
    }

}
