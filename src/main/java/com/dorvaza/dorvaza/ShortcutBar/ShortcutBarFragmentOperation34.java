package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

/**
 * Keeps a strong reference to the fragment for as long as this operation lives; it runs lambda$33,
 * one below 34.
 */
final class ShortcutBarFragmentOperation34 implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentOperation34(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentOperation34(fragment);
  }

  public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    ShortcutBarFragment._access$lambda$33(fragment);
  }
}
