/*
 * Minimal contract for anything placed on the map: an id, visibility, draw order and teardown.
 */
package map.core;

public interface Overlay {
  String getId();

  void destroy();

  boolean isVisible();

  float getZIndex();
}
