package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

/**
 * Runs ShortcutBarFragment._access$lambda$7 on the fragment captured at construction.
 */
final class ShortcutBarFragmentAction8 implements Blocks.Operation {
    private final ShortcutBarFragment fragment;

    private ShortcutBarFragmentAction8(ShortcutBarFragment fragment) {
        this.fragment = fragment;
    }

    private static Blocks.Operation newAction(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentAction8(fragment);
    }

    /**
     * Returns a new instance on every call.
     */
    public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentAction8(fragment);
    }

    @Override
    public void operation() {
        ShortcutBarFragment._access$lambda$7(fragment);
    }
}
