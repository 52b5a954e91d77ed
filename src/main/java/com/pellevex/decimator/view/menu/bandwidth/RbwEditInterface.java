/*
 * Lets callers hand a new Rbw to either bandwidth edit panel.
 */
package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.model.settings.Rbw;

public interface RbwEditInterface {
    /**
     * RbwD3EditPanel ignores the argument and reloads from its settings.
     */
    public void setRbw(Rbw rbw);
}
