// Stand-in for the host SDK's PokktState: the adapters the host registered, by network name.
package com.app.pokktsdk;

import java.util.HashMap;
import java.util.Map;

public class PokktState {

    private static final Map<String, AdNetwork> networks = new HashMap<>();

    public static void registerNetwork(String name, AdNetwork adNetwork) {
        networks.put(name, adNetwork);
    }

    public static AdNetwork getNetworkFromMap(String name) {
        return networks.get(name);
    }
}
