package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;

/**
 * Gives a hosted game advertisements and takes their proof of play.
 */
public interface IAdProvider {
    Advertisement getAdvertisement(AdvertisementType... types);

    void sendProofOfPlay(Advertisement ad);

    void reportFailedPlay(Advertisement ad, String errorMessage);
}
