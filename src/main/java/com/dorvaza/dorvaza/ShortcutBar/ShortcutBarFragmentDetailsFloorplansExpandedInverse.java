/*
 * Adapts a ShortcutBarFragment to Blocks.Supplier that returns, as an Object, the result of
 * ExpandedInverse on the fragment's state_Details_Floorplans.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsFloorplansExpandedInverse implements Blocks.Supplier {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsFloorplansExpandedInverse(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Supplier newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsFloorplansExpandedInverse(fragment);
  }

  public static Blocks.Supplier create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public Object operation() {
    // A primitive result is boxed to fit the Object return type, and the state object is read from
    // the field on every call.
    return fragment.state_Details_Floorplans.ExpandedInverse();
  }
}
