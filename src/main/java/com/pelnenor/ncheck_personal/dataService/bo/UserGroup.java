/*
 * Maps one user group record to and from namespaced XML with Simple XML, storing dates as text
 * that the Date accessors parse and format through DateUtils. Unlike User, every element here is
 * optional, so a group parsed without UserGroupId ends up with id 0, and unknown elements are
 * skipped. The fields are public, so code can change them directly and bypass the setters; writing
 * CreatedDate or ModifiedDate that way skips DateUtils formatting. The class defines no equals or
 * hashCode of its own.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.common.UserGroupRole;
import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Sets the element order used when writing XML. SystemId heads the list but is not declared in
 * this class, so it must come from the superclass.
 */
@Order(elements = {"SystemId", "CreatedDate", "CustomerId", "Description", "LongField1", "LongField2", "LongField3", "LongField4", "LongField5", "ModifiedDate", "Name", "Role", "StringField1", "StringField2", "StringField3", "StringField4", "StringField5", "UserGroupId"})
@Root(name = "UserGroup", strict = false)
@Namespace(reference = "NCheck.Core.Model")
public class UserGroup extends NCheckCustomerwiseEntity {

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String CreatedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long CustomerId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String Description;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField1;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField2;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField3;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField4;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long LongField5;
    // Holds the DateUtils text form, which getModifiedDate parses on each call. A value written
    // straight into this public field must be one DateUtils can parse.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String ModifiedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String Name;
    // Optional like the rest of the elements, so a group parsed without a Role element leaves this
    // null, and callers of getRole should expect null.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public UserGroupRole Role;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField1;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField2;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField3;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField4;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public String StringField5;
    // Optional, unlike User.UserId, so a missing element leaves the long at its default of 0
    // instead of failing the parse.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    public long UserGroupId;

    // Unlike most accessors in this class it is not final, so a subclass may override how the
    // created date is read. It parses the stored text through DateUtils on each call.
    public Date getCreatedDate() {
        return DateUtils.parseDateTime(CreatedDate);
    }

    public final long getCustomerId() {
        return CustomerId;
    }

    public final String getDescription() {
        return Description;
    }

    public final long getLongField1() {
        return LongField1;
    }

    public final long getLongField2() {
        return LongField2;
    }

    public final long getLongField3() {
        return LongField3;
    }

    public final long getLongField4() {
        return LongField4;
    }

    public final long getLongField5() {
        return LongField5;
    }

    public final Date getModifiedDate() {
        return DateUtils.parseDateTime(ModifiedDate);
    }

    public final String getName() {
        return Name;
    }

    public final UserGroupRole getRole() {
        return Role;
    }

    public final String getStringField1() {
        return StringField1;
    }

    public final String getStringField2() {
        return StringField2;
    }

    public final String getStringField3() {
        return StringField3;
    }

    public final String getStringField4() {
        return StringField4;
    }

    public final String getStringField5() {
        return StringField5;
    }

    public final long getUserGroupId() {
        return UserGroupId;
    }

    public void setCreatedDate(Date createdDate) {
        this.CreatedDate = DateUtils.formatDateTime(createdDate);
    }

    public final void setCustomerId(long customerId) {
        this.CustomerId = customerId;
    }

    public final void setDescription(String description) {
        this.Description = description;
    }

    public final void setLongField1(long longField1) {
        this.LongField1 = longField1;
    }

    public final void setLongField2(long longField2) {
        this.LongField2 = longField2;
    }

    public final void setLongField3(long longField3) {
        this.LongField3 = longField3;
    }

    public final void setLongField4(long longField4) {
        this.LongField4 = longField4;
    }

    public final void setLongField5(long longField5) {
        this.LongField5 = longField5;
    }

    // Formats through DateUtils so the stored text round-trips with getModifiedDate.
    public final void setModifiedDate(Date date) {
        this.ModifiedDate = DateUtils.formatDateTime(date);
    }

    public final void setName(String name) {
        this.Name = name;
    }

    public final void setRole(UserGroupRole role) {
        this.Role = role;
    }

    public final void setStringField1(String stringField1) {
        this.StringField1 = stringField1;
    }

    public final void setStringField2(String stringField2) {
        this.StringField2 = stringField2;
    }

    public final void setStringField3(String stringField3) {
        this.StringField3 = stringField3;
    }

    public final void setStringField4(String stringField4) {
        this.StringField4 = stringField4;
    }

    public final void setStringField5(String stringField5) {
        this.StringField5 = stringField5;
    }

    public final void setUserGroupId(long userGroupId) {
        this.UserGroupId = userGroupId;
    }

}
