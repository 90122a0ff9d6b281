// Stand-in for the ad SDK's ad request: it carries nothing, since the stand-in banner loads no ad.
package com.google.ads;

public class AdRequest {
}
