package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentOperation7 implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentOperation7(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentOperation7(fragment);
  }

  public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Forwards to lambda$6, one below the suffix 7. The fragment is the one captured when the
   * factory ran.
   */
  @Override
  public void operation() {
    ShortcutBarFragment._access$lambda$6(fragment);
  }
}
