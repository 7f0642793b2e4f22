package com.dorvaza.dorvaza.ShortcutBar;

import android.view.View;

final class ShortcutBarFragmentClickListener56 implements View.OnClickListener {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentClickListener56(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentClickListener56(fragment);
  }

  public static View.OnClickListener lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Passes the clicked view to lambda$55 on the captured fragment; index 55 is exactly one below
   * suffix 56.
   */
  @Override
  public void onClick(View v) {
    ShortcutBarFragment._access$lambda$55(fragment, v);
  }
}
