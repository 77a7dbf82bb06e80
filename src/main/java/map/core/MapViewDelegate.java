/*
 * Mirrors fragment lifecycle callbacks, from attach through view creation, save, resume, pause and
 * destroy, for a map view. It hands out the MapDelegate that carries the map operations.
 */
package map.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MapViewDelegate {

  MapDelegate getMap();

  void onAttach(Context context);

  View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  );

  void onSaveInstanceState(Bundle outState);

  void onResume();

  void onPause();

  void onDestroy();
}
