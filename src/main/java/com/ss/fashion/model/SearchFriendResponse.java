/*
 * Server response whose contents are a list of Friend, with no extra behavior.
 */
package com.ss.fashion.model;

import java.util.List;

public class SearchFriendResponse extends CommonModel<List<Friend>>{

}
