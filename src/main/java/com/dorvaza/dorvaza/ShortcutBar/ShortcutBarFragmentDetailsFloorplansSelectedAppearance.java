/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that runs SelectedAppearance on the
 * fragment's state_Details_Floorplans.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsFloorplansSelectedAppearance implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsFloorplansSelectedAppearance(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsFloorplansSelectedAppearance(fragment);
  }

  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    // state_Details_Floorplans is read at run time, so it must be set on the fragment before this
    // runs, or the call throws NullPointerException.
    fragment.state_Details_Floorplans.SelectedAppearance();
  }
}
