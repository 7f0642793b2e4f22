/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that forwards to VideosButtonPressed on the
 * fragment's state_Details_Videos.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsVideosVideosButtonPressed implements Blocks.Operation {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentDetailsVideosVideosButtonPressed(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static Blocks.Operation newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentDetailsVideosVideosButtonPressed(fragment);
  }

  public static Blocks.Operation create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void operation() {
    // The target is looked up through the field at each run, so a later change to
    // state_Details_Videos is followed.
    fragment.state_Details_Videos.VideosButtonPressed();
  }
}
