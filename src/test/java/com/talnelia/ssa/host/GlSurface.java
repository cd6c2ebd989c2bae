package com.talnelia.ssa.host;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.drawing.Graph;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The phone's GL thread for the graph (the host's part: Robolectric runs none). A shown Graph's
 * renderer gets surface-created once, surface-changed whenever the view's size changes, and a
 * draw frame on each call, as the phone's GL thread calls them. The GL calls themselves do nothing here.
 */
public final class GlSurface {
    private static final Map<Graph, Long> SIZES = new WeakHashMap<>();

    private GlSurface() {
    }

    /** One display tick for every graph shown under root. */
    public static void frame(View root) {
        if (root instanceof Graph && root.isShown()) {
            Graph graph = (Graph) root;
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(graph, "_renderer");
            long size = (long) graph.getWidth() << 32 | graph.getHeight();
            Long previous = SIZES.put(graph, size);
            if (previous == null) {
                renderer.onSurfaceCreated(null, null);
            }
            if (previous == null || previous != size) {
                renderer.onSurfaceChanged(null, graph.getWidth(), graph.getHeight());
            }
            renderer.onDrawFrame(null);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            frame(((ViewGroup) root).getChildAt(i));
        }
    }
}
