package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentSupplier42 implements Blocks.Supplier {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentSupplier42(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Supplier newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentSupplier42(fragment);
  }

  public static Blocks.Supplier lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Returns lambda$41's value untyped, so the caller must cast. Its index is one below the suffix
   * 42.
   */
  @Override
  public Object operation() {
    return ShortcutBarFragment._access$lambda$41(fragment);
  }
}
