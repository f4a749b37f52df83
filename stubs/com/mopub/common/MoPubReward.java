// Stand-in for MoPub's MoPubReward: the amount a completed rewarded video grants.
package com.mopub.common;

public class MoPubReward {

    private final int amount;

    public MoPubReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
