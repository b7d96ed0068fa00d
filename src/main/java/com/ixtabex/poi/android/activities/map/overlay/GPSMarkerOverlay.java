/*
 * Draws an animated target marker centred on one fixed geographic point. The constructor sizes
 * each animation frame to its intrinsic bounds. draw picks a frame from the time and offsets it by
 * half the drawable's size, so the image is centred on the point.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;

import com.melmelio.oppad.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class GPSMarkerOverlay extends Overlay {
	private final AnimationDrawable drawable;
	private final GeoPoint coordinates;
	private final int halfHeight;
	private final int halfWidth;

	public GPSMarkerOverlay(Context context, GeoPoint coordinates) {
		this.coordinates = coordinates;
		drawable = (AnimationDrawable) context.getResources().getDrawable(
				R.drawable.target);
		// Each frame gets explicit bounds, because drawAt draws the frame using its own bounds.
		int count = drawable.getNumberOfFrames();
		halfHeight = drawable.getIntrinsicHeight() / 2;
		halfWidth = drawable.getIntrinsicWidth() / 2;
		for (int i = 0; i < count; i++) {
			drawable.getFrame(i).setBounds(0, 0,
					drawable.getFrame(i).getIntrinsicWidth(),
					drawable.getFrame(i).getIntrinsicHeight());
		}
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		Point point = mapView.getProjection().toPixels(coordinates, null);
		// Shows one frame per second, cycling through six. For example, when = 7500 ms gives 7 % 6
		// = 1. Returning true asks MapView to redraw again, which keeps the animation running.
		drawAt(canvas, drawable.getFrame((int) (when/1000%6)), point.x-halfWidth, point.y-halfHeight, false);
		return true;
	}
}
