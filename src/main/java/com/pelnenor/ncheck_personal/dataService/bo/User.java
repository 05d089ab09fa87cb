/*
 * Maps one user record to and from namespaced XML through Simple XML annotations. Dates are kept
 * in the fields as text and the photo as Base64 text, while the accessors convert them to Date and
 * byte[] on each call. Deserialization fills the private fields by reflection, skips unknown
 * elements and requires only UserId. Serialization writes elements in the order the Order
 * annotation lists. Equality and hashing rest solely on UserId, so users loaded from separate
 * documents with the same id compare equal.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import android.util.Base64;

import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.common.UserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * strict = false makes extra elements in incoming XML be ignored instead of failing the parse. The
 * Order list begins with SystemId, which comes from the superclass, as the getSystemId call in
 * toString shows.
 */
@Root(name = "User", strict = false)
@Order(elements = {"SystemId", "CreatedDate", "CustomerId", "DisablePassword", "EmailAddress", "FirstName", "LastName", "LoginName", "LongField1", "LongField2", "LongField3", "LongField4", "LongField5", "ModifiedDate", "Photo", "Status", "StringField1", "StringField2", "StringField3", "StringField4", "StringField5", "UserId"})
@Namespace(reference = "NCheck.Core.Model")
public class User extends NCheckCustomerwiseEntity {

    // Holds the text form produced by DateUtils.formatDateTime. Go through the Date accessors so
    // the stored text stays in a form DateUtils can parse back.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String CreatedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long CustomerId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private boolean DisablePassword;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String EmailAddress;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String FirstName;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String LastName;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String LoginName;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField1;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField2;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField3;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField4;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long LongField5;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String ModifiedDate;
    // Holds Base64 text, not raw bytes; getPhoto and setPhoto do the conversion.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Photo;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private UserStatus Status;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField1;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField2;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField3;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField4;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String StringField5;
    // The only element without required = false, so an incoming User element that lacks UserId
    // fails to deserialize rather than defaulting to 0.
    @Element
    @Namespace(reference = "NCheck.Core.Model")
    private long UserId;

    // Two users are equal when their UserId values match, whatever their other fields hold, so two
    // users that both have UserId 0 compare equal.
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof User && ((User) obj).getUserId() == UserId;
    }

    // Folds the 64-bit id into 32 bits the same way Long.hashCode does; for example UserId
    // 0x100000002 gives 1 ^ 2 = 3. It stays consistent with equals because both use only UserId.
    @Override
    public int hashCode() {
        return (int) (UserId ^ (UserId >>> 32));
    }

    // Parses the stored text through DateUtils on every call, so the result depends on that
    // helper's format and on what was last stored.
    public Date getCreatedDate() {
        return DateUtils.parseDateTime(CreatedDate);
    }

    public long getCustomerId() {
        return CustomerId;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getLoginName() {
        return LoginName;
    }

    public long getLongField1() {
        return LongField1;
    }

    public long getLongField2() {
        return LongField2;
    }

    public long getLongField3() {
        return LongField3;
    }

    public long getLongField4() {
        return LongField4;
    }

    public long getLongField5() {
        return LongField5;
    }

    public Date getModifiedDate() {
        return DateUtils.parseDateTime(ModifiedDate);
    }

    // Decodes the Base64 text with Android's Base64 on each call. It returns null both when no
    // photo is stored and when decoding throws, for example on malformed text, so callers cannot
    // tell these two cases apart.
    public byte[] getPhoto() {
        byte[] image = null;
        try {
            if (Photo != null) {
                image = Base64.decode(Photo, Base64.DEFAULT);
            }
        } catch (Exception ignore) {

        }
        return image;
    }

    public UserStatus getStatus() {
        return Status;
    }

    public String getStringField1() {
        return StringField1;
    }

    public String getStringField2() {
        return StringField2;
    }

    public String getStringField3() {
        return StringField3;
    }

    public String getStringField4() {
        return StringField4;
    }

    public String getStringField5() {
        return StringField5;
    }

    public long getUserId() {
        return UserId;
    }

    public boolean isDisablePassword() {
        return DisablePassword;
    }

    // Stores the date as text via DateUtils so the XML carries the same form that getCreatedDate
    // later parses.
    public void setCreatedDate(Date createdDate) {
        this.CreatedDate = DateUtils.formatDateTime(createdDate);
    }

    public void setCustomerId(long customerId) {
        this.CustomerId = customerId;
    }

    public void setDisablePassword(boolean disablePassword) {
        this.DisablePassword = disablePassword;
    }

    public void setEmailAddress(String emailAddress) {
        this.EmailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public void setLoginName(String loginName) {
        this.LoginName = loginName;
    }

    public void setLongField1(long longField1) {
        this.LongField1 = longField1;
    }

    public void setLongField2(long longField2) {
        this.LongField2 = longField2;
    }

    public void setLongField3(long longField3) {
        this.LongField3 = longField3;
    }

    public void setLongField4(long longField4) {
        this.LongField4 = longField4;
    }

    public void setLongField5(long longField5) {
        this.LongField5 = longField5;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.ModifiedDate = DateUtils.formatDateTime(modifiedDate);

    }

    // Encodes with Base64.DEFAULT, whose output is wrapped across lines. A null image leaves any
    // earlier photo in place, so this setter cannot clear Photo.
    public void setPhoto(byte[] image) {
        if (image != null) {
            Photo = Base64.encodeToString(image, Base64.DEFAULT);
        }
    }

    public void setStatus(UserStatus status) {
        this.Status = status;
    }

    public void setStringField1(String stringField1) {
        this.StringField1 = stringField1;
    }

    public void setStringField2(String stringField2) {
        this.StringField2 = stringField2;
    }

    public void setStringField3(String stringField3) {
        this.StringField3 = stringField3;
    }

    public void setStringField4(String stringField4) {
        this.StringField4 = stringField4;
    }

    public void setStringField5(String stringField5) {
        this.StringField5 = stringField5;
    }

    public void setUserId(long userId) {
        this.UserId = userId;
    }

    // Builds a multi-line summary of the identity, name, status, flag and date fields. Photo and
    // the numbered Long and String fields are left out, so the output carries no image data.
    @Override
    public String toString() {
        return "SystemId:" + this.getSystemId()
                + "\nCreatedDate: " + CreatedDate
                + "\nCustomerId: " + CustomerId
                + " \nEmailAddress: " + EmailAddress
                + "\nFirstName: " + FirstName
                + "\nLastName: " + LastName
                + "\nLoginName: " + LoginName
                + "\nModifiedDate: " + ModifiedDate
                + "\nStatus: " + Status
                + "\nUserId: " + UserId
                + "\nDisablePassword: " + DisablePassword;
    }
}
