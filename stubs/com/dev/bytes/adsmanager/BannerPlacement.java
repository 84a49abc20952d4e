// Stand-in for the com.dev.bytes.adsmanager ads library (its ad networks need their servers):
// the banner placement the app asks for.
package com.dev.bytes.adsmanager;

public enum BannerPlacement implements ADUnitType {
    BANNER_AD
}
