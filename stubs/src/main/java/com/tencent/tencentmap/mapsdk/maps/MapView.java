// Stand-in for the Tencent map SDK's MapView. No map tiles are rendered: it draws a plain light
// background and each marker as a dot with its title, placed by projecting the markers' box onto the
// view, and lays out the shown info windows above their markers. The lifecycle calls do nothing.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.util.Map;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEDEAE2);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            PointF p = project(marker.getPosition());
            paint.setColor(0xFF3478F6);
            canvas.drawCircle(p.x, p.y, radius, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(marker.getTitle(), p.x + radius * 1.5f, p.y + radius, paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<Marker, View> entry : map.infoWindows.entrySet()) {
            View view = entry.getValue();
            if (view == null) {
                continue;
            }
            PointF p = project(entry.getKey().getPosition());
            int x = (int) p.x - view.getMeasuredWidth() / 2;
            int y = (int) p.y - view.getMeasuredHeight() - (int) (8 * getResources().getDisplayMetrics().density);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }

    /** Places a point inside the view by where it lies in the box around all markers. */
    private PointF project(LatLng point) {
        double south = point.latitude, north = point.latitude, west = point.longitude, east = point.longitude;
        for (Marker marker : map.getMarkers()) {
            LatLng q = marker.getPosition();
            south = Math.min(south, q.latitude);
            north = Math.max(north, q.latitude);
            west = Math.min(west, q.longitude);
            east = Math.max(east, q.longitude);
        }
        float pad = Math.min(getWidth(), getHeight()) / 4f;
        float w = getWidth() - 2 * pad;
        float h = getHeight() - 2 * pad;
        float x = east > west ? (float) ((point.longitude - west) / (east - west)) : 0.5f;
        float y = north > south ? (float) ((north - point.latitude) / (north - south)) : 0.5f;
        return new PointF(pad + x * w, pad + y * h);
    }
}
