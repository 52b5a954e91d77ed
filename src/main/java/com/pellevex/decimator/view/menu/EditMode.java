package com.pellevex.decimator.view.menu;

/**
 * Implemented by anything that can cancel an edit in progress, such as a MenuItemPanel closing its
 * edit layer.
 */
public interface EditMode {
	public void stopEditMode();
}
