/* Stand-in for CameraX's MeteringPointFactory (see ImageAnalysis): makes the points of a tap on the preview. */
package androidx.camera.core;

public class MeteringPointFactory {
    /**
     * Ignores x and y; CameraX converts them into a normalized point.
     */
    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
