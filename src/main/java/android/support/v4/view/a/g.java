package android.support.v4.view.a;

/**
 * Has no members; it serves only as a type for j.
 */
class g {
}
