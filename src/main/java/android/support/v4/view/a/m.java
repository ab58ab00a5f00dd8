/*
 * An AccessibilityNodeProvider that stores an n and overrides nothing, so it keeps the platform
 * defaults.
 */
package android.support.v4.view.a;

import android.view.accessibility.AccessibilityNodeProvider;

final class m extends AccessibilityNodeProvider {
    final n a;

    m(n bridge) {
        this.a = bridge;
    }
}
