/*
 * Adapts a ShortcutBarFragment to View.OnClickListener and passes each click, with its view, to
 * the fragment's ImagesButtonPressed.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import android.view.View;

final class ShortcutBarFragmentImagesButtonPressed implements View.OnClickListener {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentImagesButtonPressed(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentImagesButtonPressed(fragment);
  }

  /**
   * Each call builds a new listener through the private newInstance, so listeners are never shared
   * between views.
   */
  public static View.OnClickListener create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.ImagesButtonPressed(v);
  }
}
