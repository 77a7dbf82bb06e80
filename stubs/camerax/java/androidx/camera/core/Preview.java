/* Stand-in for CameraX's Preview (see ImageAnalysis): the stand-in camera draws no preview. */
package androidx.camera.core;

public final class Preview extends UseCase {
    /** Where a preview would be drawn (PreviewView). */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }

    /**
     * Does nothing here, whereas CameraX streams preview frames to the provider.
     */
    public void setSurfaceProvider(SurfaceProvider provider) {
    }
}
