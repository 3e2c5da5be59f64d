/*
 * Wraps a user search response and turns each user into a display label, then maps a chosen label
 * back to a user id.
 */
package com.ss.fashion.model;

import com.ss.fashion.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchUserResponse extends CommonModel<List<User>>{

	/**
	 * Each label is the full name, followed by a new line and the email in parentheses when the
	 * email is not blank. Contents must be non-null.
	 */
	public String[] getUserNameArray() {
		List<String> list = new ArrayList<String>();
		for (User user : getContents()) {
			String label = user.getFullName();
			if (!StringUtils.isBlank(user.getEmail())) {
				label = label + "\n(" + user.getEmail() + ")";
			}
			list.add(label);
		}

		String[] array = new String[list.size()];

		list.toArray(array);
		return array;
	}

	/**
	 * Rebuilds the same labels as getUserNameArray and compares them ignoring case. Returns the
	 * first matching user's id, or 0 when none match.
	 */
	public int getUserIdByFullName(String fullNameToFind) {
		for (User user : getContents()) {
			String label = user.getFullName();
			if (!StringUtils.isBlank(user.getEmail())) {
				label = label + "\n(" + user.getEmail() + ")";
			}
			if (fullNameToFind.equalsIgnoreCase(label)) {
				return user.getId();
			}
		}
		return 0;
	}

}
