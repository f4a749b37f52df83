// Stand-in for the host SDK's AdConfig: one ad request, a screen name and whether it is rewarded.
package com.app.pokktsdk;

import java.io.Serializable;

public class AdConfig implements Serializable {

    private final String screenName;
    private final boolean rewarded;

    public AdConfig(String screenName, boolean rewarded) {
        this.screenName = screenName;
        this.rewarded = rewarded;
    }

    public String getScreenName() {
        return screenName;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
