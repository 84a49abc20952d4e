/*
 * Declares a banner ad unit holding separate sizes for the Audience Network and Google Mobile Ads
 * SDKs.
 */
package com.dev.bytes.adsmanager;

import androidx.annotation.Keep;

import com.facebook.ads.AdSize;

@Keep
public interface BannerADUnit extends ADUnitType {

    AdSize getAdSizeFB();

    void setAdSizeFB(AdSize adSize);

    com.google.android.gms.ads.AdSize getAdSizeAM();

    void setAdSizeAM(com.google.android.gms.ads.AdSize adSize);
}
