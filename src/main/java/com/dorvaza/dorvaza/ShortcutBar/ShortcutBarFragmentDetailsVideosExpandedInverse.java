/*
 * Adapts a ShortcutBarFragment to a Blocks.Supplier that returns, as an Object, the result of
 * ExpandedInverse on the fragment's state_Details_Videos.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsVideosExpandedInverse implements Blocks.Supplier {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsVideosExpandedInverse(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Supplier newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsVideosExpandedInverse(fragment);
  }

  public static Blocks.Supplier create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public Object operation() {
    // Whatever ExpandedInverse returns is handed back as an Object, boxed if it is primitive, so
    // callers must cast it back.
    return fragment.state_Details_Videos.ExpandedInverse();
  }
}
