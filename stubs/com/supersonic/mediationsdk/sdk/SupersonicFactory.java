// Stand-in for the Supersonic mediation SDK's SupersonicFactory: gives the one Supersonic instance.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    private static final Supersonic INSTANCE = new Supersonic();

    public static Supersonic getInstance() {
        return INSTANCE;
    }
}
