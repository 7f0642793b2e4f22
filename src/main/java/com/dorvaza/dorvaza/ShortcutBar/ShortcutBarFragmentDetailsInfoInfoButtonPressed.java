/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that forwards to InfoButtonPressed on the
 * fragment's state_Details_Info.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsInfoInfoButtonPressed implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsInfoInfoButtonPressed(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsInfoInfoButtonPressed(fragment);
  }

  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    // Delegates to state_Details_Info as it is when the operation runs; nothing about the state is
    // captured at creation.
    fragment.state_Details_Info.InfoButtonPressed();
  }
}
