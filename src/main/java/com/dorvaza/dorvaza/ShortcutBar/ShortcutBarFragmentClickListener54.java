package com.dorvaza.dorvaza.ShortcutBar;

import android.view.View;

final class ShortcutBarFragmentClickListener54 implements View.OnClickListener {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentClickListener54(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentClickListener54(fragment);
  }

  public static View.OnClickListener lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Calls lambda$53 with the fragment and the view that was clicked. The index trails the suffix
   * 54 by one.
   */
  @Override
  public void onClick(View v) {
    ShortcutBarFragment._access$lambda$53(fragment, v);
  }
}
