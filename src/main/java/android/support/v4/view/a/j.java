/*
 * Pairs an i with a g target and implements n.
 */
package android.support.v4.view.a;

class j implements n {
    final i b;
    final g a;

    j(i outer, g target) {
        this.b = outer;
        this.a = target;
    }
}
