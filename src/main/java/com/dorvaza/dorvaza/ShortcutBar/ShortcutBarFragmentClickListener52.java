package com.dorvaza.dorvaza.ShortcutBar;

import android.view.View;

final class ShortcutBarFragmentClickListener52 implements View.OnClickListener {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentClickListener52(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentClickListener52(fragment);
  }

  public static View.OnClickListener lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Passes the clicked view straight through with the fragment; index 51 is one below this class's
   * 52.
   */
  @Override
  public void onClick(View v) {
    ShortcutBarFragment._access$lambda$51(fragment, v);
  }
}
