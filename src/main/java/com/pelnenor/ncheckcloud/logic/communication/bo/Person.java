/*
 * Person record with contact fields, credentials, a thumbnail, a customer link and an admin flag.
 * Identity rests on personId alone: equals and hashCode both key on it, while toString builds a
 * display name from the first and last names.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class Person {

	/**
	 * Drives equals and hashCode, so changing it while the object sits in a HashSet or serves as a
	 * HashMap key leaves the entry in the wrong bucket and lookups miss it.
	 */
	private Long personId;
	private String createdAt;
	private String modifiedAt;
	private String systemId;
	private String employeeCode;
	private String firstName;
	private String lastName;
	private String email;
	private String address1;
	private String address2;
	private String city;
	private String stateProvinceRegion;
	private String zipOrPostalCode;
	private String country;
	private String primaryTelephone;
	private String password;
	private String cardNumber;
	/**
	 * Boxed, so it can be null as well as true or false. Unboxing a null getUsePassword() result
	 * into a boolean throws NullPointerException.
	 */
	private Boolean usePassword;
	/**
	 * The getter and setter pass the same array, so edits through either side are seen by both.
	 */
	private byte[] thumbnail;
	private Customer customer;
	private boolean admin;

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false with no separate null check.
		if (obj instanceof Person) {
			Person other = (Person) obj;

			// A person with no id is equal only to itself. A non-null id matched against a null one
			// gives false.
			return (getPersonId() == null) ? this == other : this.personId.equals(other.getPersonId());
		}
		return false;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getEmail() {
		return email;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getModifiedAt() {
		return modifiedAt;
	}

	public String getPassword() {
		return password;
	}

	public Long getPersonId() {
		return personId;
	}

	public String getPrimaryTelephone() {
		return primaryTelephone;
	}

	public String getStateProvinceRegion() {
		return stateProvinceRegion;
	}

	public String getSystemId() {
		return systemId;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public Boolean getUsePassword() {
		return usePassword;
	}

	public String getZipOrPostalCode() {
		return zipOrPostalCode;
	}

	@Override
	public int hashCode() {
		// Every person without an id hashes to 0, which fits equals matching such objects only to
		// themselves. Persons with equal ids hash alike, as the equals contract needs.
		return this.personId == null ? 0 : this.personId.hashCode();
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	public void setPrimaryTelephone(String primaryTelephone) {
		this.primaryTelephone = primaryTelephone;
	}

	public void setStateProvinceRegion(String stateProvinceRegion) {
		this.stateProvinceRegion = stateProvinceRegion;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setUsePassword(Boolean usePassword) {
		this.usePassword = usePassword;
	}

	public void setZipOrPostalCode(String zipOrPostalCode) {
		this.zipOrPostalCode = zipOrPostalCode;
	}

	@Override
	public String toString() {
		// lastName is used only when firstName is set. Example: first X, last null gives X. First
		// X, last Y gives X Y. First null, last Y gives an empty string.
		if (firstName != null) {
			if (lastName != null) {
				return firstName + " " + lastName;
			} else {
				return firstName;
			}
		} else {
			return "";
		}
	}
}
