/*
 * Account record holding a username and password plus references to a Person, a Customer, a Device
 * and lists of persons and customers. Each setter stores the reference it is given and each getter
 * returns that same object, so holders share one instance.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.List;

public class OAuth2User {

	private Long id;

	private String username;

	private String password;
	
	private Person user;
	
	/**
	 * Kept by reference with no copy, so later changes to the list passed to setSuperuserCustomers
	 * show through getSuperuserCustomers.
	 */
	private List<Customer> superuserCustomers;
	
	private List<Person> users;

	private Customer customer;
	
	private Device device;

	public Customer getCustomer() {
		return customer;
	}

	public Device getDevice() {
		return device;
	}

	public String getPassword() {
		return password;
	}

	public List<Customer> getSuperuserCustomers() {
		return superuserCustomers;
	}

	public Person getUser() {
		return user;
	}

	public String getUsername() {
		return username;
	}

	public List<Person> getUsers() {
		return users;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSuperuserCustomers(List<Customer> superuserCustomers) {
		this.superuserCustomers = superuserCustomers;
	}

	public void setUser(Person user) {
		this.user = user;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUsers(List<Person> users) {
		this.users = users;
	}

}
