// Stand-in for the host SDK's PokktConfig: the app's settings that adapters read.
package com.app.pokktsdk;

public class PokktConfig {

    private final String thirdPartyUserId;

    public PokktConfig(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }
}
