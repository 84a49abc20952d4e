// Stand-in for the anjlab in-app billing library (its purchases need Google Play): there are never
// purchase details here.
package com.anjlab.android.iab.v3;

/** A purchase's details; only used as a type. */
public final class TransactionDetails {
    private TransactionDetails() {}
}
