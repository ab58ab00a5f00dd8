package com.talnelix.syrerex;

public final class StyleAttrs {

  /**
   * A public mutable array: callers can overwrite its entries.
   */
  public static final int[] attrs = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972};

}
