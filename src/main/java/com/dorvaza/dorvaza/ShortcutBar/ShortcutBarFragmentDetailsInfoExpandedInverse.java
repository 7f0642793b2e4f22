/*
 * Adapts a ShortcutBarFragment to a Blocks.Supplier that returns, as an Object, the result of
 * ExpandedInverse on the fragment's state_Details_Info.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsInfoExpandedInverse implements Blocks.Supplier {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsInfoExpandedInverse(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Supplier newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsInfoExpandedInverse(fragment);
  }

  public static Blocks.Supplier create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public Object operation() {
    // The result is passed on as an Object, so callers must cast it back to the type that
    // ExpandedInverse returns.
    return fragment.state_Details_Info.ExpandedInverse();
  }
}
