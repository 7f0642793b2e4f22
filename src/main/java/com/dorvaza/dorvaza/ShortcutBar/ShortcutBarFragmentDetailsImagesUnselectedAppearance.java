/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that runs UnselectedAppearance on the
 * fragment's state_Details_Images.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsImagesUnselectedAppearance implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsImagesUnselectedAppearance(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsImagesUnselectedAppearance(fragment);
  }

  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    // create does no work. The call on state_Details_Images happens only when the operation runs,
    // using the field's value at that moment.
    fragment.state_Details_Images.UnselectedAppearance();
  }
}
