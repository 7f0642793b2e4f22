/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that calls the fragment's
 * detailsVideosPressed directly.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsVideosPressed implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsVideosPressed(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsVideosPressed(fragment);
  }

  /**
   * Returns a fresh instance on every call, and that instance holds the fragment by a strong
   * reference for its whole lifetime.
   */
  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    fragment.detailsVideosPressed();
  }
}
