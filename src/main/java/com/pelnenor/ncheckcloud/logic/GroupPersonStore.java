/*
 * Holds the static list of group members that MultifaceSession.resetSession turns into
 * GroupPersons. loadData replaces the list's contents and resetGroupPersonStore empties it.
 */
package com.pelnenor.ncheckcloud.logic;

import com.pelnenor.ncheckcloud.logic.communication.bo.Person;

import java.util.ArrayList;
import java.util.List;

public class GroupPersonStore {
	private static boolean isGroupStoreLoaded;
	private static List<Person> groupUsers = new ArrayList<Person>();

	/**
	 * Returns the live list rather than a copy, so callers see later loads and clears.
	 */
	public static List<Person> getGroupUsers() {
		return groupUsers;
	}

	public static void loadData(List<Person> persons) {
		groupUsers.clear();
		groupUsers.addAll(persons);
		isGroupStoreLoaded = true;
	}

	public static void resetGroupPersonStore() {
		isGroupStoreLoaded = false;
		groupUsers.clear();
	}
}
