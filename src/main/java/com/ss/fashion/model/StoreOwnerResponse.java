/*
 * Specializes CommonModel with a list of StoreOwnerUser as its type argument, adding no members.
 */
package com.ss.fashion.model;

import java.util.List;

public class StoreOwnerResponse extends CommonModel<List<StoreOwnerUser>> {


}
