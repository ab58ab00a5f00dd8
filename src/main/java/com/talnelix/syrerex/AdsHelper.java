/*
 * Declares no members; because it is final, it cannot be subclassed.
 */
package com.talnelix.syrerex;

public final class AdsHelper {

}
