/* Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle; see androidx.camera.core.ImageAnalysis):
 * binds use cases to the one stand-in camera, which has no flash and accepts zoom, torch and focus calls without
 * changing anything. */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    /**
     * Ignores the context, and the future is already complete, while CameraX's completes after
     * camera initialization.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return done(INSTANCE);
    }

    /**
     * Ignores owner and selector, whereas CameraX follows the lifecycle and throws when no camera
     * matches the selector.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            bound.add(useCase);
            useCase.setBound(true);
        }
        return new StandInCamera();
    }

    public synchronized void unbindAll() {
        for (UseCase useCase : bound) useCase.setBound(false);
        bound.clear();
    }

    private static <V> ListenableFuture<V> done(V value) {
        ResolvableFuture<V> future = ResolvableFuture.create();
        future.set(value);
        return future;
    }

    private static final class StandInCamera implements Camera, CameraInfo, CameraControl, ZoomState {
        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public LiveData<Integer> getTorchState() {
            return new MutableLiveData<>(0);
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return new MutableLiveData<>(this);
        }

        @Override
        public boolean hasFlashUnit() {
            return false;
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean torch) {
            return done(null);
        }

        /**
         * Accepts any ratio and zoom stays 1, whereas CameraX fails the future for ratios outside
         * min to max.
         */
        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            return done(null);
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            return done(null);
        }

        @Override
        public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
            return done(null);
        }

        @Override
        public float getZoomRatio() {
            return 1f;
        }

        @Override
        public float getMaxZoomRatio() {
            return 1f;
        }

        @Override
        public float getMinZoomRatio() {
            return 1f;
        }

        @Override
        public float getLinearZoom() {
            return 0f;
        }
    }
}
