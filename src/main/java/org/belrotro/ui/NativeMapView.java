/*
 * Wraps a native map view object behind a Java class, with each instance method forwarding to a
 * NativeMapViewModuleJNI call that receives the stored native address and this wrapper. Getters
 * copy camera state (bearing, tilt, zoom, focal point) or wrap returned native addresses in Java
 * objects, while setters and the surface, input and wheel handlers pass their arguments through
 * unchanged. The native object lives until delete runs, either explicitly or through finalize.
 * Once delete has run the stored address is zero, and later calls pass that zero to native code.
 */
package org.belrotro.ui;

import org.belrotro.components.Layers;
import org.belrotro.components.LicenseManagerListener;
import org.belrotro.components.Options;
import org.belrotro.core.Bounds;
import org.belrotro.core.LngLat;
import org.belrotro.core.ViewportBounds;
import org.belrotro.renderers.RedrawRequestListener;

public class NativeMapView {

	/**
	 * Address of the native map view, or zero once delete has run.
	 */
	private transient long swigCPtr;
	/**
	 * True when this wrapper must free the native object itself; only delete clears it.
	 */
	public transient boolean swigCMemOwn;

	public NativeMapView(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Maps a null wrapper to address zero so callers can forward null arguments as a zero address.
	 */
	public static long getCPtr(NativeMapView obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public static String getSDKVersion() {
		return NativeMapViewModuleJNI.NativeMapView_getSDKVersion();
	}

	public static boolean registerLicense(String key, LicenseManagerListener licenseManagerListener) {
		return NativeMapViewModuleJNI.NativeMapView_registerLicense(key, LicenseManagerListener.getCPtr(licenseManagerListener), licenseManagerListener);
	}

	/**
	 * Synchronized so concurrent calls cannot both reach the native delete. The ownership flag is
	 * cleared before freeing so that a later call, such as finalize after an explicit delete,
	 * finds the address already zero. A non-owning wrapper only zeroes its address.
	 */
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				NativeMapViewModuleJNI.delete_NativeMapView(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	@Override
	public void finalize() { delete(); }

	/**
	 * Creates a fresh native map view and marks this wrapper as its owner, so delete will free it.
	 */
	public NativeMapView() { this(NativeMapViewModuleJNI.new_NativeMapView(), true); }

	public float getBearing() {
		return NativeMapViewModuleJNI.NativeMapView_getBearing(swigCPtr, this);
	}

	public LngLat getFocalPointPosition() {
		// The returned position wraps the native result with ownership set, so it is freed along
		// with that wrapper.
		return new LngLat(NativeMapViewModuleJNI.NativeMapView_getFocalPointPosition(swigCPtr, this), true);
	}

	public Layers getLayers() {
		long cPtr = NativeMapViewModuleJNI.NativeMapView_getLayers(swigCPtr, this);
		// A zero address yields null instead of a wrapper around nothing. Otherwise the returned
		// Layers is marked as owning.
		return (cPtr == 0) ? null : new Layers(cPtr, true);
	}

	public MapEventListener getMapEventListener() {
		long cPtr = NativeMapViewModuleJNI.NativeMapView_getMapEventListener(swigCPtr, this);
		// Same zero-to-null rule as getLayers, but the wrapper is built through
		// newInstanceWithPolymorphic.
		return (cPtr == 0) ? null : MapEventListener.newInstanceWithPolymorphic(cPtr, true);
	}

	public Options getOptions() {
		long cPtr = NativeMapViewModuleJNI.NativeMapView_getOptions(swigCPtr, this);
		// Zero maps to null, and any non-zero address becomes an owning Options.
		return (cPtr == 0) ? null : new Options(cPtr, true);
	}

	public float getTilt() {
		return NativeMapViewModuleJNI.NativeMapView_getTilt(swigCPtr, this);
	}

	public float getZoom() {
		return NativeMapViewModuleJNI.NativeMapView_getZoom(swigCPtr, this);
	}

	public void moveToCameraBounds(Bounds bounds, ViewportBounds padding, boolean immediate, float durationSeconds) {
	  NativeMapViewModuleJNI.NativeMapView_moveToCameraBounds(swigCPtr, this, Bounds.getCPtr(bounds), bounds, ViewportBounds.getCPtr(padding), padding, immediate, durationSeconds);
	}

	public void onDrawFrame() {
		NativeMapViewModuleJNI.NativeMapView_onDrawFrame(swigCPtr, this);
	}

	public void onInputEvent(int action, float x, float y, float scale, float rotate) {
	  NativeMapViewModuleJNI.NativeMapView_onInputEvent(swigCPtr, this, action, x, y, scale, rotate);
	}

	public void onSurfaceChanged(int width, int height) {
	  NativeMapViewModuleJNI.NativeMapView_onSurfaceChanged(swigCPtr, this, width, height);
	}

	public void onSurfaceCreated() {
		NativeMapViewModuleJNI.NativeMapView_onSurfaceCreated(swigCPtr, this);
	}

	public void onSurfaceDestroyed() {
		NativeMapViewModuleJNI.NativeMapView_onSurfaceDestroyed(swigCPtr, this);
	}

	public void onWheelEvent(int mods, float dx, float dy) {
	  NativeMapViewModuleJNI.NativeMapView_onWheelEvent(swigCPtr, this, mods, dx, dy);
	}

	public void setBearing(float bearing, float durationSeconds) {
	  NativeMapViewModuleJNI.NativeMapView_setBearing(swigCPtr, this, bearing, durationSeconds);
	}

	public void setFocalPointPosition(LngLat pos, float durationSeconds) {
	  NativeMapViewModuleJNI.NativeMapView_setFocalPointPosition(swigCPtr, this, LngLat.getCPtr(pos), pos, durationSeconds);
	}

	public void setMapEventListener(MapEventListener listener) {
	  NativeMapViewModuleJNI.NativeMapView_setMapEventListener(swigCPtr, this, MapEventListener.getCPtr(listener), listener);
	}

	public void setRedrawRequestListener(RedrawRequestListener listener) {
	  NativeMapViewModuleJNI.NativeMapView_setRedrawRequestListener(swigCPtr, this, RedrawRequestListener.getCPtr(listener), listener);
	}

	public void setTilt(float tilt, float durationSeconds) {
	  NativeMapViewModuleJNI.NativeMapView_setTilt(swigCPtr, this, tilt, durationSeconds);
	}

	public void setZoom(float zoom, float durationSeconds) {
	  NativeMapViewModuleJNI.NativeMapView_setZoom(swigCPtr, this, zoom, durationSeconds);
	}
}
