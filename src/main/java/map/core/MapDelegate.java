/*
 * Declares the map operations the rest of the code calls through: camera moves and queries, zoom
 * limits, projection, the view, display toggles, overlays, location, screenshots and cache
 * handling. Each listener is registered through its own setter taking a map.api.listener type.
 * Camera changes use map.api.CameraMove both for moveCamera and for the callback set with
 * setCameraUpdateCallback. Markers and circles are built from the map library's option classes but
 * come back as the package's own map.api.model types. Lifecycle is split across activate,
 * deactivate, pause and destroy.
 */
package map.core;

import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.MarkerOptions;

import map.api.MapProjection;

public interface MapDelegate {

  Handler getHandler();

  /**
   * The callback type comes from map.api.listener, so the caller learns the result through it
   * rather than from a return value.
   */
  void removecache(map.api.listener.CacheRemoveCallback removecacheCallback);

  CameraPosition getCameraPosition();

  /**
   * Answers by the string id, so callers must use the same id they cached under.
   */
  boolean isCached(String cacheId);

  void activate();

  void deactivate();

  void moveCamera(map.api.CameraMove cameraUpdate);

  float getMaxZoomLevel();

  MapProjection getProjection();

  View getMapView();

  boolean isMyLocationEnabled();

  float getScalePerPixel();

  /**
   * 地图消毁
   */
  void destroy();


  void setMapType(int mode);

  void setTrafficEnabled(boolean topOpenTraffic);

  void setCameraUpdateCallback(map.api.CameraMove cameraUpdateCallback);

  void setOnCameraChangeListener(map.api.listener.CameraChangeListener cameraChangeListener);

  void setOnMapLongClickListener(map.api.listener.MapLongClickListener longClickListener);

  void setOnMapClickListener(map.api.listener.MapClickListener clickListener);

  void setOnMapTouchListener(map.api.listener.MapTouchListener mapTouchListener);

  void setZoomGesturesEnabled(boolean topcanZoomSetting);

  void setScaleControlsEnabled(boolean topcanScaleSetting);

  void setCompassEnabled(boolean topcanCompassSetting);

  float getMinZoomLevel();

  void clear();

  void setMyLocationEnabled(boolean topShowLocSetting);

  void setBuildingsEnabled(boolean opentop3damp);

  void setOnMarkerDragListener(map.api.listener.MarkerDragListener dragListener);

  void setOnInfoWindowClickListener(map.api.listener.InfoWindowClickListener infoWindowClickListener);

  void getMapScreenShot(map.api.listener.MapScreenShotListener onMapCaptrueListener);

  /**
   * Takes the library's MarkerOptions but returns map.api.model.MapMarker, not the library's
   * marker.
   */
  map.api.model.MapMarker addMarker(MarkerOptions options);

  void setOnMarkerClickListener(map.api.listener.MarkerClickListener markerClickListener);

  void setOnMaploadedListener(map.api.listener.MapLoadedListener loadedListener);

  void pause();

  Location getMyLocation();

  void setMyLocation(Location location);

  void setOnMyLocationChangeListener(map.api.listener.MyLocationChangeListener myLocationChangeListener);

  map.api.model.MapCircle addCircle(CircleOptions options);

  void setLayerType(int layerType);
}
