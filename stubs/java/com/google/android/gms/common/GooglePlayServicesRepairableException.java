// Stand-in for Google Play services: thrown when Play services need an update (never, with the stand-ins).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
