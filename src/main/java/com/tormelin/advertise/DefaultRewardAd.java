/*
 * A RewardAd with no target, whose load does nothing.
 */
package com.tormelin.advertise;

public class DefaultRewardAd extends RewardAd {

    public DefaultRewardAd() {
        super(null);
    }

    @Override
    public void load() {

    }

}
