package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentOperation49 implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentOperation49(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentOperation49(fragment);
  }

  public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Calls lambda$48, one below the suffix 49. It needs the fragment reference supplied when the
   * factory ran.
   */
  @Override
  public void operation() {
    ShortcutBarFragment._access$lambda$48(fragment);
  }
}
