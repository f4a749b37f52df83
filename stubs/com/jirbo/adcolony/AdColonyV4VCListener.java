// Stand-in for AdColony's AdColonyV4VCListener: told the reward of each V4VC ad played.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
