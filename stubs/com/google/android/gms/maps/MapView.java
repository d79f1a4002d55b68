/* Stand-in for Google Maps' MapView (Play services are not served): a plain view that draws its GoogleMap's
 * shapes and markers on a blank ground and hands taps, long presses and drags to it. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) map.mapLongClickListener.onMapLongClick(map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!map.getUiSettings().isScrollGesturesEnabled()) return false;
                LatLng target = map.getProjection().fromScreenLocation(new Point((int) (getWidth() / 2f + dx), (int) (getHeight() / 2f + dy)));
                CameraPosition from = map.getCameraPosition();
                map.moveTo(new CameraUpdate((c, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing)), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    // The map is handed over on the main thread once the caller has returned, as the real view does.
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    void whenLaidOut(Runnable action) {
        if (isLaidOut() && getWidth() > 0) {
            post(action);
            return;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                removeOnLayoutChangeListener(this);
                post(action);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    // Markers first (topmost first), then clickable circles and polygons, then the map itself.
    void tap(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort((a, b) -> Float.compare(b.getZIndex(), a.getZIndex()));
        for (Marker marker : markers) {
            RectF touchArea = markerBounds(marker, projection);
            touchArea.inset(-8, -8);
            if (marker.isVisible() && touchArea.contains(x, y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getCameraPosition().zoom));
                }
                return;
            }
        }
        for (int i = map.circles.size() - 1; i >= 0; i--) {
            Circle circle = map.circles.get(i);
            Point center = projection.toScreenLocation(circle.getCenter());
            if (circle.isClickable() && Math.hypot(x - center.x, y - center.y) <= projection.metersToPixels(circle.getRadius())) {
                if (map.circleClickListener != null) map.circleClickListener.onCircleClick(circle);
                return;
            }
        }
        for (int i = map.polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = map.polygons.get(i);
            if (polygon.isClickable() && path(polygon.getPoints(), projection, true).isInside(x, y)) {
                if (map.polygonClickListener != null) map.polygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
        for (Marker marker : map.markers) marker.hideInfoWindow();
        if (map.mapClickListener != null) map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
    }

    private Bitmap icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
    }

    private RectF markerBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = icon(marker);
        float w = icon != null ? icon.getWidth() : 40, h = icon != null ? icon.getHeight() : 40;
        float left = p.x - w * marker.getAnchorU(), top = p.y - h * marker.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    private static class ScreenPath extends Path {
        final List<Point> points = new ArrayList<>();

        boolean isInside(int x, int y) {
            boolean inside = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                Point a = points.get(i), b = points.get(j);
                if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (double) (y - a.y) / (b.y - a.y) + a.x) inside = !inside;
            }
            return inside;
        }
    }

    private static ScreenPath path(List<LatLng> points, Projection projection, boolean close) {
        ScreenPath path = new ScreenPath();
        for (LatLng point : points) {
            Point p = projection.toScreenLocation(point);
            if (path.points.isEmpty()) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
            path.points.add(p);
        }
        if (close) path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean dark = map.mapType == GoogleMap.MAP_TYPE_SATELLITE || map.mapType == GoogleMap.MAP_TYPE_HYBRID;
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_NONE ? Color.WHITE : dark ? Color.rgb(58, 74, 60) : Color.rgb(236, 232, 222));
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(dark ? Color.rgb(80, 98, 82) : Color.rgb(214, 208, 196));
        for (int x = 0; x < getWidth(); x += 64) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (int y = 0; y < getHeight(); y += 64) canvas.drawLine(0, y, getWidth(), y, paint);
        for (Polygon polygon : map.polygons) {
            ScreenPath path = path(polygon.getPoints(), projection, true);
            fill(canvas, path, polygon.getFillColor(), polygon.getStrokeColor(), polygon.getStrokeWidth());
        }
        for (Circle circle : map.circles) {
            if (!circle.isVisible()) continue;
            Point c = projection.toScreenLocation(circle.getCenter());
            Path path = new Path();
            path.addCircle(c.x, c.y, projection.metersToPixels(circle.getRadius()), Path.Direction.CW);
            fill(canvas, path, circle.getFillColor(), circle.getStrokeColor(), circle.getStrokeWidth());
        }
        for (Polyline line : map.polylines) {
            fill(canvas, path(line.getPoints(), projection, false), Color.TRANSPARENT, line.getColor(), line.getWidth());
        }
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            RectF bounds = markerBounds(marker, projection);
            Bitmap icon = icon(marker);
            paint.setAlpha(255);
            if (icon != null) {
                paint.setAlpha((int) (255 * marker.getAlpha()));
                canvas.drawBitmap(icon, bounds.left, bounds.top, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(219, 68, 55));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setTextSize(32);
                float w = paint.measureText(marker.getTitle()) + 32;
                RectF box = new RectF(bounds.centerX() - w / 2, bounds.top - 64, bounds.centerX() + w / 2, bounds.top - 8);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(box, 8, 8, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), box.left + 16, box.bottom - 18, paint);
            }
        }
    }

    private void fill(Canvas canvas, Path path, int fillColor, int strokeColor, float strokeWidth) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }
}
