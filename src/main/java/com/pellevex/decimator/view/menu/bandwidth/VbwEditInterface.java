package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.model.settings.Vbw;

/***
 * Interface for panels that display a Vbw setting.
 */
public interface VbwEditInterface {
    /**
     * Lets other components push a changed desired VBW into an open edit panel.
     */
    public void setVbw(Vbw vbw);
}
