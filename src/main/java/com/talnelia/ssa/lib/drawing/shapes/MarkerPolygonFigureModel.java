/*
 * Draws six-point marker figures as filled shapes. Each figure's vertices go into the inherited
 * vertex array, while this class writes a matching index list of four triangles that fan out from
 * the figure's first vertex. The indices are kept in a short array and copied into a direct
 * native-order buffer in prepareToDraw. clear rewinds both the vertex count and the index
 * position, so the next figure starts again at vertex 0.
 */
package com.talnelia.ssa.lib.drawing.shapes;

import com.talnelia.ssa.lib.drawing.data.PointD;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class MarkerPolygonFigureModel extends PolygonLineModel {

    /**
     * This private counter shadows the inherited _pointIndex. It counts vertices only for index
     * generation and advances by six per figure, in step with the base counter.
     */
    private int _pointIndex = 0;
    private short _drawOrder[];
    private ShortBuffer _drawListBuffer;

    private int _index;

    public MarkerPolygonFigureModel(int vertexCount) {
        super(vertexCount);

        // Leaves room for three indices per vertex, while each six-vertex figure uses twelve
        // indices, i.e. two per vertex.
        _drawOrder = new short[vertexCount * 3];
        _index = 0;
        _pointIndex = 0;

        // Two bytes per short index, in native byte order for reading by native graphics code.
        ByteBuffer dlb = ByteBuffer.allocateDirect(_drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        _drawListBuffer = dlb.asShortBuffer();
    }

    public void addPolygonFigure(PointD P0, PointD P1, PointD P2, PointD P3, PointD P4, PointD P5)
    {
         addVertexes(P0.x, P0.y,0.0);
         addVertexes(P1.x, P1.y,0.0);
         addVertexes(P2.x, P2.y,0.0);
         addVertexes(P3.x, P3.y,0.0);
         addVertexes(P4.x, P4.y,0.0);
         addVertexes(P5.x, P5.y,0.0);

        // Triangle fan around the first vertex
        _drawOrder [_index] = (short)_pointIndex;
        _drawOrder [_index + 1] = (short)(_pointIndex + 1);
        _drawOrder [_index + 2] = (short)(_pointIndex + 2);

        _drawOrder [_index + 3] = (short)(_pointIndex);
        _drawOrder [_index + 4] = (short)(_pointIndex + 2);
        _drawOrder [_index + 5] = (short)(_pointIndex + 3);

        _drawOrder [_index + 6] = (short)(_pointIndex);
        _drawOrder [_index + 7] = (short)(_pointIndex + 3);
        _drawOrder [_index + 8] = (short)(_pointIndex + 4);

        _drawOrder [_index + 9] = (short)(_pointIndex);
        _drawOrder [_index + 10] = (short)(_pointIndex + 4);
        _drawOrder [_index + 11] = (short)(_pointIndex + 5);


        // The index and vertex positions move together. For example, the second figure has _index
        // 12 and _pointIndex 6, which gives triangles (6,7,8), (6,8,9), (6,9,10) and (6,10,11).
        _index += 12;
        _pointIndex += 6;
    }

    @Override
    public void clear() {
        super.clear();
        _index = 0;
        _pointIndex = 0;
    }

    @Override
    public void prepareToDraw() {
        super.prepareToDraw();
        synchronized (_lock) {
            // Copies the whole index array, not only the first _index entries, then rewinds so the
            // buffer is read from the start.
            _drawListBuffer.clear();
            _drawListBuffer.put(_drawOrder);
            _drawListBuffer.position(0);
        }
    }

}
