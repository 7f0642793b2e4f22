/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation whose operation calls the fragment's
 * scanningInfoPressed.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentScanningInfoPressed implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentScanningInfoPressed(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentScanningInfoPressed(fragment);
  }

  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    // The call is made each time the operation runs; nothing is computed or stored when create is
    // called.
    fragment.scanningInfoPressed();
  }
}
