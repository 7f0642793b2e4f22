package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentSupplier37 implements Blocks.Supplier {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentSupplier37(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Supplier newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentSupplier37(fragment);
  }

  public static Blocks.Supplier lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Hands back the fragment method's result as a plain Object, so callers must cast. The target
   * index is 36.
   */
  @Override
  public Object operation() {
    return ShortcutBarFragment._access$lambda$36(fragment);
  }
}
