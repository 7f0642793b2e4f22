package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentSupplier48 implements Blocks.Supplier {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentSupplier48(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Supplier newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentSupplier48(fragment);
  }

  public static Blocks.Supplier lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Result of lambda$47 is returned as Object, and a null from it passes straight through to the
   * caller.
   */
  @Override
  public Object operation() {
    return ShortcutBarFragment._access$lambda$47(fragment);
  }
}
