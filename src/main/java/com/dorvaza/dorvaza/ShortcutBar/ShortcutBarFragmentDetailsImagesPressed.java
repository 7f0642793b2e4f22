/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation whose operation calls the fragment's
 * detailsImagesPressed directly.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsImagesPressed implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsImagesPressed(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsImagesPressed(fragment);
  }

  /**
   * Builds a new instance on every call through the private newInstance; nothing is cached or
   * shared.
   */
  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    fragment.detailsImagesPressed();
  }
}
