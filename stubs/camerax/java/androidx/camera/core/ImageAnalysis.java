/*
 * Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core), the camera device's API, which no registry
 * reachable here serves for this build. Compiled with the app in its place, with the other androidx.camera classes
 * that ZXingLite calls. What is in front of the lens is the setting medicalkit.camera (a system property), the path of
 * a picture file, read when the use case is bound. While bound with an analyzer, it hands the analyzer that picture as
 * YUV_420_888 frames (plane 0 the grey pixels, planes 1 and 2 neutral colour), one after another, each once the
 * analyzer has closed the last and at most 30 a second, until it is unbound. The sensor is mounted as a phone's back
 * camera is, a quarter turn from the portrait screen: a frame is the picture turned a quarter counter-clockwise.
 * No setting, or a file that is no picture: no frames.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ImageAnalysis extends UseCase {
    private static final ScheduledExecutorService SENSOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final long FRAME_MS = 33;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        /**
         * The strategy is ignored here, while CameraX's builder applies it to how frames queue for
         * the analyzer.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /**
         * Ignored here, while CameraX uses the ratio to choose the output size.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        /**
         * Ignored: a frame always has the picture's size turned a quarter, while CameraX picks a
         * supported resolution near this one.
         */
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private Executor executor;
    private Analyzer analyzer;
    /** The grey picture as the sensor sees it, width x height; null while unbound or with nothing in front. */
    private byte[] grey;
    private int width;
    private int height;
    /** A frame is scheduled or with the analyzer. */
    private boolean busy;

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        next(0);
    }

    @Override
    public synchronized void setBound(boolean bound) {
        grey = null;
        String path = System.getProperty("medicalkit.camera");
        Bitmap picture = bound && path != null ? BitmapFactory.decodeFile(path) : null;
        if (picture != null) {
            width = picture.getHeight();
            height = picture.getWidth();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, height, 0, 0, height, width);
            grey = new byte[width * height];
            // frame (x, y) is picture (height - 1 - y, x)
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = pixels[x * height + height - 1 - y];
                    grey[y * width + x] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
                }
            }
        }
        next(0);
    }

    private synchronized void next(long delayMs) {
        if (busy || grey == null || analyzer == null) return;
        busy = true;
        SENSOR.schedule(this::deliver, delayMs, TimeUnit.MILLISECONDS);
    }

    private void deliver() {
        Frame frame;
        Executor to;
        Analyzer by;
        synchronized (this) {
            if (grey == null || analyzer == null) {
                busy = false;
                return;
            }
            frame = new Frame(grey, width, height);
            to = executor;
            by = analyzer;
        }
        to.execute(() -> by.analyze(frame));
    }

    private final class Frame implements ImageProxy {
        private final int frameWidth;
        private final int frameHeight;
        private final PlaneProxy[] planes;

        Frame(byte[] grey, int width, int height) {
            frameWidth = width;
            frameHeight = height;
            byte[] chroma = new byte[(width / 2) * (height / 2)];
            Arrays.fill(chroma, (byte) 128);
            planes = new PlaneProxy[] {plane(grey), plane(chroma), plane(chroma)};
        }

        private PlaneProxy plane(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
            return () -> buffer;
        }

        @Override
        public void close() {
            synchronized (ImageAnalysis.this) {
                busy = false;
                next(FRAME_MS);
            }
        }

        @Override
        public int getFormat() {
            return 35; // ImageFormat.YUV_420_888
        }

        @Override
        public int getWidth() {
            return frameWidth;
        }

        @Override
        public int getHeight() {
            return frameHeight;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }
    }
}
