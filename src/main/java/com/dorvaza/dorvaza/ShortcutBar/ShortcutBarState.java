/*
 * Represents one shortcut bar state as a set of swappable callbacks. Each method only runs its
 * matching block field, so entering or leaving the state, appearance changes and the five button
 * presses are defined by assigning those fields.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import com.dorvaza.dorvaza.Blocks;

public class ShortcutBarState {
    public boolean isScanningState = false;

    /**
     * Every operation block starts as a no-op, so calling its method on an unconfigured state does
     * nothing.
     */
    Blocks.Operation ChangedToStateBlock = () -> {};

    Blocks.Operation ChangedFromStateBlock = () -> {};

    Blocks.Operation SelectedAppearanceBlock = () -> {};

    Blocks.Operation UnselectedAppearanceBlock = () -> {};

    /**
     * By default, this returns the state itself, so an unconfigured state is its own expanded
     * counterpart.
     */
    Blocks.Supplier<ShortcutBarState> ExpandedInverseBlock = () -> {return this;};

    Blocks.Operation ImagesButtonPressedBlock = () -> {};

    Blocks.Operation VideosButtonPressedBlock = () -> {};

    Blocks.Operation FloorplansButtonPressedBlock = () -> {};

    Blocks.Operation InfoButtonPressedBlock = () -> {};

    Blocks.Operation ScanButtonPressedBlock = () -> {};

    /**
     * The constructor is package-private, so only code in this package can create and configure
     * states.
     */
    ShortcutBarState() {}

    void ChangedToState() { ChangedToStateBlock.operation(); }
    void ChangedFromState() { ChangedFromStateBlock.operation(); }
    void SelectedAppearance() { SelectedAppearanceBlock.operation(); }
    void UnselectedAppearance() { UnselectedAppearanceBlock.operation(); }
    ShortcutBarState ExpandedInverse() { return ExpandedInverseBlock.operation(); }
    void ImagesButtonPressed() { ImagesButtonPressedBlock.operation(); }
    void VideosButtonPressed() { VideosButtonPressedBlock.operation(); }
    void FloorplansButtonPressed() { FloorplansButtonPressedBlock.operation(); }
    void InfoButtonPressed() { InfoButtonPressedBlock.operation(); }
    void ScanButtonPressed() { ScanButtonPressedBlock.operation(); }
}
