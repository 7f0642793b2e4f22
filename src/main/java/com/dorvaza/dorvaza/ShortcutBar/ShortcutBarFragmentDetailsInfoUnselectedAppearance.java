/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that runs UnselectedAppearance on the
 * fragment's state_Details_Info.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsInfoUnselectedAppearance implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsInfoUnselectedAppearance(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsInfoUnselectedAppearance(fragment);
  }

  /**
   * Goes through the private newInstance, so every call yields a distinct object holding the
   * fragment.
   */
  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    fragment.state_Details_Info.UnselectedAppearance();
  }
}
