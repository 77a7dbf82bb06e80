/* Stand-in for CameraX's CameraInfo (see ImageAnalysis): the stand-in camera has no flash; torch off, zoom 1x. */
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    /** 0: off, 1: on. */
    LiveData<Integer> getTorchState();

    LiveData<ZoomState> getZoomState();

    boolean hasFlashUnit();
}
