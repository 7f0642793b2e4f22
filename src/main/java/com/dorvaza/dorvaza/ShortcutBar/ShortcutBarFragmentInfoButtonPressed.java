/*
 * Adapts a ShortcutBarFragment to View.OnClickListener and passes each click, with its view, to
 * the fragment's InfoButtonPressed.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import android.view.View;

final class ShortcutBarFragmentInfoButtonPressed implements View.OnClickListener {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentInfoButtonPressed(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentInfoButtonPressed(fragment);
  }

  public static View.OnClickListener create(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  @Override
  public void onClick(View v) {
    // Forwards on every click with no filtering, so repeated taps reach the fragment each time.
    fragment.InfoButtonPressed(v);
  }
}
