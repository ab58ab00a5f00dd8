/*
 * Declares no methods; j implements it and m holds one.
 */
package android.support.v4.view.a;

interface n {
}
