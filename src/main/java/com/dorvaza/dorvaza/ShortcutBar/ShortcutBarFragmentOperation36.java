package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

/**
 * Runs lambda$35, one below the suffix 36. Renumbering only one side would silently run a
 * different fragment step.
 */
final class ShortcutBarFragmentOperation36 implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentOperation36(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentOperation36(fragment);
  }

  public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    ShortcutBarFragment._access$lambda$35(fragment);
  }
}
