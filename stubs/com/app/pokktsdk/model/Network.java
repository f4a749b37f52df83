// Stand-in for the host SDK's Network: a network's name and the custom data the host keeps for it.
package com.app.pokktsdk.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Network implements Serializable {

    private final String name;
    private final HashMap<String, String> customData;

    public Network(String name, Map<String, String> customData) {
        this.name = name;
        this.customData = new HashMap<>(customData);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
