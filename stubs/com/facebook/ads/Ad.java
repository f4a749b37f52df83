// Stand-in for Facebook Audience Network's Ad: an ad that the listener's callbacks name.
package com.facebook.ads;

public interface Ad {
}
