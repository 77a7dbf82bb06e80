/*
 * Contract for a marker overlay that draws itself onto a Canvas through a ScreenMapper and reports
 * its screen bounds. It holds icons, an anchor, rotation, alpha, visibility and z-index, and it
 * may offer an info window. Position has two getter and setter pairs.
 */
package map.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

public interface MarkerOverlay extends BaseOverlay {

  ArrayList<BitmapDescriptor> getIcons();

  void setIcon(BitmapDescriptor icon);

  void setPosition(LatLng position);

  LatLng getPosition();

  LatLng getGeoPosition();

  void setGeoPosition(LatLng position);

  void setAnchor(float anchorX, float anchorY);

  String getTitle();

  String getSnippet();

  int getIndex();

  void destroy();

  void setAlpha(float alpha);

  @Override
  float getZIndex();

  void setVisible(boolean visible);

  boolean isVisible();

  boolean isInfoWindowEnabled();

  void setRotateAngle(float angle);

  boolean isDraggable();

  boolean remove();

  /**
   * Compares against another MarkerOverlay.
   */
  boolean isSameAs(MarkerOverlay other);

  String getId();

  int getLevel();

  Rect getBounds();

  void draw(Canvas canvas, ScreenMapper mapper);

  InfoWindowView getInfoWindow();

}
