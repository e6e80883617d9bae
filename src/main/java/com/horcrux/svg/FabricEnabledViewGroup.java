/*
 * Base view group for SVG views that passes its context to ReactViewGroup and offers a no-op
 * screen-size hook.
 */
package com.horcrux.svg;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.view.ReactViewGroup;

public abstract class FabricEnabledViewGroup extends ReactViewGroup {

  public FabricEnabledViewGroup(ReactContext context) {
    super(context);
  }

  // Intentionally empty
  protected final void updateScreenSizeFabric(int width, int height) {}
}
