/*
 * Declares a per-frame callback that receives a float time value.
 */
package com.dorvaza.rvrgallery;

public interface FrameUpdateable {
	void FrameUpdate(float time);
}
