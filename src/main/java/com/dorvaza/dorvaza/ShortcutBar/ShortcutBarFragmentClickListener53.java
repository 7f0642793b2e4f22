package com.dorvaza.dorvaza.ShortcutBar;

import android.view.View;

final class ShortcutBarFragmentClickListener53 implements View.OnClickListener {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentClickListener53(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentClickListener53(fragment);
  }

  public static View.OnClickListener lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Forwards the clicked view unchanged to lambda$52, one below suffix 53; the fragment is fixed
   * when the listener is built.
   */
  @Override
  public void onClick(View v) {
    ShortcutBarFragment._access$lambda$52(fragment, v);
  }
}
