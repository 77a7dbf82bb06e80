/* Stand-in for CameraX's CameraControl (see ImageAnalysis): the stand-in camera accepts each call and changes nothing. */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Void> setZoomRatio(float ratio);

    ListenableFuture<Void> setLinearZoom(float linearZoom);

    /**
     * CameraX's future here carries FocusMeteringResult, not Void.
     */
    ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action);
}
