package com.dorvaza.dorvaza.ShortcutBar;

import android.view.View;

final class ShortcutBarFragmentClickListener55 implements View.OnClickListener {
  private final ShortcutBarFragment fragment;

  private ShortcutBarFragmentClickListener55(ShortcutBarFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener newInstance(ShortcutBarFragment fragment) {
    return new ShortcutBarFragmentClickListener55(fragment);
  }

  public static View.OnClickListener lambdaFactory$(ShortcutBarFragment fragment) {
    return newInstance(fragment);
  }

  /**
   * Hands the clicked view to lambda$54, one below 55. A view holding this listener keeps the
   * fragment reachable.
   */
  @Override
  public void onClick(View v) {
    ShortcutBarFragment._access$lambda$54(fragment, v);
  }
}
