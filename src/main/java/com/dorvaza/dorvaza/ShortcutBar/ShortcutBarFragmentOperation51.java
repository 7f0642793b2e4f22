package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentOperation51 implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentOperation51(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentOperation51(fragment);
  }

  public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Runs lambda$50 on the held fragment. Its index is one less than this class's suffix 51.
   */
  @Override
  public void operation() {
    ShortcutBarFragment._access$lambda$50(fragment);
  }
}
