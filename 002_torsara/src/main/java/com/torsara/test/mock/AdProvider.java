/*
 * Answers every ad request with null, whatever types are asked for, and ignores proof-of-play and
 * failed-play reports, so no advertisement is ever served.
 */
package com.torsara.test.mock;

import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;

public class AdProvider implements IAdProvider {

    public Advertisement getAdvertisement(AdvertisementType... types) {
        return null;
    }

    public void sendProofOfPlay(Advertisement ad) { }

    public void reportFailedPlay(Advertisement ad, String errorMessage) { }

}
