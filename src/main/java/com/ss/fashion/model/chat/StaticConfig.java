/*
 * Mutable static fields shared across the app: a user id starting at 0 and an initially empty list
 * of Doubles.
 */
package com.ss.fashion.model.chat;

import java.util.ArrayList;
import java.util.List;

public class StaticConfig {
    public static Integer USER_ID = 0;
    public static List<Double> listOwner = new ArrayList<Double>();
}
