/* Stand-in for the ad network's request: it carries nothing. */
package com.google.ads;

public class AdRequest {
}
