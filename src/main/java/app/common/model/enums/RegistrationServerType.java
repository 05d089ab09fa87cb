package app.common.model.enums;

/**
 * The kind of server the device registered with. Stored by name.
 */
public enum RegistrationServerType {
	CloudServer, StandardServer
}
