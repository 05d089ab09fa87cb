/*
 * Records who signed in, whether that user is an admin, and the customer id.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class SignInDetail {

    private String signInUser;

    /**
     * Stays false until setIsAdmin is called.
     */
    private boolean isAdmin;

    private String customerId;

    public String getCustomerId() {
        return customerId;
    }

    public String getSignInUser() {
        return signInUser;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setIsAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setSignInUser(String signInUser) {
        this.signInUser = signInUser;
    }
}
