/*
 * Adapts a ShortcutBarFragment to a Blocks.Operation that calls the fragment's own
 * detailsFloorplansPressed, not a method of one of its state objects.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

final class ShortcutBarFragmentDetailsFloorplansPressed implements Blocks.Operation {
    private final ShortcutBarFragment fragment;

    private ShortcutBarFragmentDetailsFloorplansPressed(ShortcutBarFragment fragment) {
        this.fragment = fragment;
    }

    private static Blocks.Operation newAction(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentDetailsFloorplansPressed(fragment);
    }

    /**
     * Returns a new instance on every call.
     */
    public static Blocks.Operation create(ShortcutBarFragment fragment) {
        return new ShortcutBarFragmentDetailsFloorplansPressed(fragment);
    }

    @Override
    public void operation() {
        // The fragment is held by a strong reference, so it stays reachable for as long as this
        // operation is referenced.
        fragment.detailsFloorplansPressed();
    }
}
