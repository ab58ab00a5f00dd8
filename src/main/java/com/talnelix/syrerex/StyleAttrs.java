/*
 * Lists five attribute resource ids in a fixed order: max, indeterminate, stroke, color, rotation.
 */
package com.talnelix.syrerex;

public final class StyleAttrs {

  public static final int[] attrs = {R.attr.max, R.attr.indeterminate, R.attr.stroke, R.attr.color, R.attr.rotation};

}
