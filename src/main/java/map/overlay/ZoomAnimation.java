/*
 * Animates a zoom by scaling the map view around a pivot point, one zoomStep per step, through a
 * Matrix handed to MapCore. startZoom begins a run or restarts one that is already running, and
 * prepareZoom sets the start scale, step size and end scale. stop commits the final zoom level
 * through the controller, optionally re-centering around the pivot. It then resets the view scale
 * to 1 and triggers a refresh. The cancelled flag makes stop do nothing while a running animation
 * is being interrupted for a restart.
 */
package map.overlay;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.animation.Animation;

public class ZoomAnimation extends StepAnimation {
	public Animation.AnimationListener listener;
	public MapCore host;
	public float zoomStep;
	public float targetZoom;
	public float endZoom;
	public boolean zoomIn;
	public float pivotX;
	public float pivotY;
	public boolean cancelled = false;
	public float targetLevel = -1;
	public boolean focusOnPoint = false;

	public ZoomAnimation(MapCore host, Animation.AnimationListener inListener, int duration) {
		// Durations under 160 are raised to 160 before being passed up. animDuration is then
		// halved, so a request for 500 runs at 250.
		super(duration < 160 ? 160 : duration, 40);
		this.host = host;
		this.listener = inListener;
		animDuration /= 2;
	}

	@Override
	public void applyZoomStep() {
		try {
			if (host == null || host.mapView == null) {
				return;
			}
			if (zoomIn) {
				host.mapView.viewState.scale += zoomStep;
			} else {
				host.mapView.viewState.scale -= zoomStep;
			}
			Matrix matrix = new Matrix();
			matrix.setScale(host.mapView.viewState.scale, host.mapView.viewState.scale, pivotX, pivotY);
			host.setCurrentScale(host.mapView.viewState.scale);
			host.setDrawMatrix(matrix);
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		}
	}

	@Override
	public void stop() {
		// This is true only during a restart in startZoom, so the forced frame run there does not
		// commit a zoom level or reset the scale.
		if (cancelled) {
			return;
		}
		try {
			if (host == null) {
				return;
			}
			MapSurface mapView = host.mapView;
			if (mapView == null) {
				return;
			}
			mapView.drawState.animating = false;

			//局部缩放
			if (focusOnPoint) {
				int x1 = (int) (pivotX);
				int y1 = (int) (pivotY);
				Point pLT = new Point(x1, y1);
				GeoPoint pgeoUnit = ((MapSurface.ProjectionImpl) host.getProjection()).fromScreenLocation((int) pivotX, (int) pivotY);
				mapView.viewState.center = mapView.viewState.toMapPoint(pgeoUnit);
				mapView.viewState.centerPoint = pLT;
				mapView.renderer.refresh(false, false);
			}
			// targetLevel starts at -1 and is passed on as it stands.
			host.controller.setZoomLevel(targetLevel);
			listener.onAnimationEnd(null);
			// After the listener has been told, the center is moved back to the middle of the
			// screen.
			if (focusOnPoint) {
				int x = (int) (MapRenderer.screenWidth / 2);
				int y = (int) (MapRenderer.screenHeight / 2);
				Point pCenter = new Point(x, y);
				GeoPoint geoUnit = ((MapSurface.ProjectionImpl) host.getProjection()).fromScreenLocation((int) (MapRenderer.screenWidth / 2), (int) (MapRenderer.screenHeight / 2)); //手机中心位置
				mapView.viewState.center = mapView.viewState.toMapPoint(geoUnit);
				mapView.viewState.centerPoint = pCenter;
				mapView.renderer.refresh(false, false);
			}
			// Reset the scale to 1
			mapView.viewState.scale = 1.0f;
			MapLayer.scale = 1.0f;
			mapView.drawState.refreshEnabled = true;
			RefreshTask.instance.execute();

		} catch (Exception uThrowable) {
			ErrorLogger.log(uThrowable, "ZoomCtlAnim", "onStop");
		}
		// Every stop that gets past the cancelled check leaves animDuration at 160, so later
		// animations use 160 whatever the constructor was given.
		animDuration = 160;
	}

	@Override
	public void finish() {
		stop();
	}

	public void startZoom(float endZoom, boolean zoomIn, float pivotX, float pivotY) {

		// Nothing to do when the target equals the previous one
		host.zoomHistory[0] = host.zoomHistory[1];
		host.zoomHistory[1] = endZoom;
		if (host.zoomHistory[0] == host.zoomHistory[1]) return;

		host.mapView.drawState.refreshEnabled = host.refreshEnabled;

		// Start from beginning
		if (!running) {
			if(animDuration < 160){
				animDuration = 160;
			}
			prepareZoom(host.baseScale, zoomIn, pivotX, pivotY);
			host.mapView.drawState.animating = host.mapView.drawState.zooming = true;
			listener.onAnimationStart(null);
			start();
		} else {
			// Restart path: cancelled stops stop from committing while the interrupt task and one
			// forced frame run. The new run then starts from this.endZoom, the scale the
			// interrupted run was heading to.
			cancelled = true;
			InterruptTask.instance.execute();
			running = false;
			frameRunnable.run();
			prepareZoom(this.endZoom, zoomIn, pivotX, pivotY);
			host.mapView.drawState.animating = host.mapView.drawState.zooming = true;
			listener.onAnimationStart(null);
			start();
			cancelled = false;
		}
	}

	/**
	 * The scale jumps straight to the start value. Zooming in doubles it and zooming out halves
	 * it, with the step sized so that animDuration/interval steps cover the change. For example,
	 * with targetZoom 1, interval 40 and animDuration 200, zooming in gives a step of 0.2 and five
	 * steps reach 2. Zooming out gives a step of 0.1 and five steps reach 0.5.
	 */
	public void prepareZoom(float endZoom, boolean zoomIn, float pivotX, float pivotY) {
		this.zoomIn = zoomIn;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.targetZoom = endZoom;
		host.mapView.viewState.scale = targetZoom;

		if (zoomIn) {
			zoomStep = (interval * targetZoom) / (float) animDuration;
			this.endZoom = 2.0f * targetZoom;
		} else {
			zoomStep = (0.5f * targetZoom * interval) / (float) animDuration;
			this.endZoom = 0.5f * targetZoom;
		}
	}
}
