/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that calls ChangedToState on the fragment's
 * state_Details_Videos.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsVideosChangedToState implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsVideosChangedToState(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsVideosChangedToState(fragment);
  }

  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    // The state object is fetched from the field on each run, so if state_Details_Videos is
    // reassigned, the new object is used from then on.
    fragment.state_Details_Videos.ChangedToState();
  }
}
