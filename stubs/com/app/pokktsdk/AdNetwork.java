// Stand-in for the host SDK's AdNetwork: the interface that every adapter implements.
package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.model.Network;

public interface AdNetwork {

    void initNetwork(Context context, PokktConfig pokktConfig, Network network) throws Exception;

    void fetchAd(Network network, AdConfig adConfig) throws Exception;

    void showAd(Network network, AdConfig adConfig, boolean isCached);

    void checkAdAvailable(AdConfig adConfig);
}
