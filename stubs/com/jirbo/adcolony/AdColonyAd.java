// Stand-in for AdColony's AdColonyAd: an ad and how its attempt to play ended.
package com.jirbo.adcolony;

public class AdColonyAd {

    boolean shown;
    boolean canceled;

    public boolean shown() {
        return shown;
    }

    public boolean notShown() {
        return !shown;
    }

    // Nothing loaded for the zone is the one reason an ad is not shown.
    public boolean noFill() {
        return !shown;
    }

    // The stand-in's viewer never skips; a canceled video is told by canceled().
    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return canceled;
    }
}
