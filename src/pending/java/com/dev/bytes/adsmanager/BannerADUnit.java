package com.dev.bytes.adsmanager;

import androidx.annotation.Keep;

import b.k.b.c.a.f;

import com.facebook.ads.AdSize;

/**
 * Holds one banner size per ad network, with a getter and setter for each, so the two sizes are
 * set independently.
 */
@Keep
public interface BannerADUnit extends ADUnitType {

    AdSize getAdSizeFB();

    void setAdSizeFB(AdSize adSize);

    f getAdSizeAM();

    void setAdSizeAM(f adSize);
}
