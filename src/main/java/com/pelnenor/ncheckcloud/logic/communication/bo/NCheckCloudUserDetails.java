/*
 * Wraps a single OAuth2User reference behind a getter and setter, with no other state.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class NCheckCloudUserDetails {

	private OAuth2User oAuth2user;

	public OAuth2User getoAuth2user() {
		return oAuth2user;
	}

	public void setoAuth2user(OAuth2User oAuth2user) {
		this.oAuth2user = oAuth2user;
	}

}
