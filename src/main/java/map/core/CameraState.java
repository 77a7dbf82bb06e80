/*
 * Holds the last known camera position and zoom, plus an enum naming the kind of camera change
 * last applied; subclasses supply the rest.
 */
package map.core;

import com.amap.api.maps2d.model.CameraPosition;

public abstract class CameraState {

  public static enum ChangeType {
    none,
    zoomIn,
    changeCenter,
    changeGeoCenterZoom,
    zoomOut,
    zoomTo,
    zoomBy,
    scrollBy,
    newCameraPosition,
    newLatLngBounds,
    newLatLngBoundsWithSize,
    changeGeoCenterZoomTiltBearing
  }

  public CameraPosition cameraPosition;
  public float zoom;
  /**
   * Starts as none until some code records a change.
   */
  public ChangeType lastChangeType = ChangeType.none;
}
