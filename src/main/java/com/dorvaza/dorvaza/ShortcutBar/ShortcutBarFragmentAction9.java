package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

/**
 * Runs ShortcutBarFragment._access$lambda$8 on the fragment captured at construction.
 */
final class ShortcutBarFragmentAction9 implements Blocks.Operation {
    private final ShortcutBarFragment fragment;

    private ShortcutBarFragmentAction9(ShortcutBarFragment fragment) {
        this.fragment = fragment;
    }

    private static Blocks.Operation newAction(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentAction9(fragment);
    }

    /**
     * Returns a new instance on every call.
     */
    public static Blocks.Operation lambdaFactory$(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentAction9(fragment);
    }

    @Override
    public void operation() {
        ShortcutBarFragment._access$lambda$8(fragment);
    }
}
