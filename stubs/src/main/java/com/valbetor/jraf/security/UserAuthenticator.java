/*
 * Stand-in for the framework's sign-in service (com.valbetor.jraf.security.UserAuthenticator).
 * The sign-in is not rebuilt: there is one current user, whose codes come from system properties
 * jraf.user.id, jraf.user.code, jraf.user.deptid, jraf.user.dept, jraf.user.corp, jraf.user.area,
 * jraf.user.defaultrole and jraf.user.roles (comma-separated role ids).
 */
package com.valbetor.jraf.security;

import java.util.ArrayList;
import java.util.List;

import com.valbetor.jraf.services.BimisUser;

public class UserAuthenticator {
	private final BimisUser user;

	private UserAuthenticator(BimisUser user) {
		this.user = user;
	}

	public static UserAuthenticator currentAuthenticator() {
		List<Long> roles = new ArrayList<Long>();
		for (String r : System.getProperty("jraf.user.roles", "1").split(",")) {
			if (r.trim().length() > 0) {
				roles.add(Long.valueOf(r.trim()));
			}
		}
		BimisUser user = new BimisUser(Long.valueOf(System.getProperty("jraf.user.id", "1")),
				System.getProperty("jraf.user.code", "admin"),
				Long.valueOf(System.getProperty("jraf.user.deptid", "1")),
				System.getProperty("jraf.user.dept", "0000"),
				System.getProperty("jraf.user.corp", "0000"),
				System.getProperty("jraf.user.area", "0000"),
				System.getProperty("jraf.user.defaultrole", "1"), roles);
		return new UserAuthenticator(user);
	}

	public BimisUser getUser() {
		return user;
	}

	public String getUserCode() {
		return user.getUserCode();
	}

	public Long getUserID() {
		return user.getUserID();
	}

	public String getCorpcode() {
		return user.getCorpcode();
	}
}
