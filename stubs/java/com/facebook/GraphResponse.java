// Stand-in for a Facebook Graph API response (the stand-in hands the answer to the callback itself).
package com.facebook;

/**
 * Carries nothing here; the SDK's response also holds the JSON and any error.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
