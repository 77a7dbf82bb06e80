/* Stand-in for CameraX's MeteringPoint (see ImageAnalysis): a point to focus on, which the stand-in camera ignores. */
package androidx.camera.core;

/**
 * Carries no coordinates or size, unlike CameraX's, which holds a normalized point.
 */
public class MeteringPoint {
}
