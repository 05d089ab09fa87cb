/*
 * Process-wide lists of persons and user groups in public static fields, starting empty rather
 * than null.
 */
package com.pelnenor.ncheckcloud.store;

import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.UserGroup;

import java.util.ArrayList;
import java.util.List;

public class UserStore {

    public static List<Person> users = new ArrayList<>();
    public static List<UserGroup> userGroups = new ArrayList<>();

}
