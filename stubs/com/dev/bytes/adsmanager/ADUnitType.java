// Stand-in for the com.dev.bytes.adsmanager ads library (its ad networks need their servers):
// the type of every ad placement.
package com.dev.bytes.adsmanager;

/** An ad placement; the stand-in loads nothing, so it carries no unit ids. */
public interface ADUnitType {}
