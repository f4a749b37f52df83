// Stand-in for AdColony's AdColonyV4VCAd: a rewarded ad of one zone, ready once the zone's ad is
// loaded; a show plays it through, each step posted to the main looper.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    /**
     * One amount serves every zone here, while AdColony sets each zone's reward on its server.
     */
    private static int rewardAmount = 10;

    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /** The amount that AdColony's server gives for a V4VC ad. */
    public static void setRewardAmount(int amount) {
        rewardAmount = amount;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return AdColony.viewsLeft(zoneId) > 0;
    }

    public int getAvailableViews() {
        return AdColony.viewsLeft(zoneId);
    }

    public int getRewardAmount() {
        return AdColony.isConfigured(zoneId) ? rewardAmount : 0;
    }

    public void show() {
        if (isReady()) {
            shown = true;
            AdColony.play(this, zoneId);
            AdColony.step(this, this::start);
        } else {
            AdColony.step(this, this::finish);
        }
    }

    private void start() {
        listener.onAdColonyAdStarted(this);
        AdColony.step(this, this::reward);
    }

    private void reward() {
        AdColony.reward(new AdColonyV4VCReward(!canceled, rewardAmount));
        AdColony.step(this, this::finish);
    }

    private void finish() {
        AdColony.finished(this);
        listener.onAdColonyAdAttemptFinished(this);
    }
}
