package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentOperation5 implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentOperation5(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentOperation5(fragment);
  }

  public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Suffix 5 maps to lambda$4, not lambda$5. The same one-below offset applies across all these
   * forwarders.
   */
  @Override
  public void operation() {
    ShortcutBarFragment._access$lambda$4(fragment);
  }
}
