/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that calls the fragment's own
 * detailsInfoPressed rather than a method of a state object.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsInfoPressed implements Blocks.Operation {
    private final ShortcutBarFragment fragment;

    private ShortcutBarFragmentDetailsInfoPressed(ShortcutBarFragment fragment) {
        this.fragment = fragment;
    }

    private static Blocks.Operation newAction(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentDetailsInfoPressed(fragment);
    }

    /**
     * Returns a new instance on every call.
     */
    public static Blocks.Operation create(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentDetailsInfoPressed(fragment);
    }

    @Override
    public void operation() {
        // Only the fragment reference is stored, so running the operation again simply repeats the
        // call.
        fragment.detailsInfoPressed();
    }
}
