package dordalio.detectors;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Turns two-finger touches into move, zoom and rotation deltas between successive events. The
 * first two-finger event only sets the baseline.
 */
public class TouchGestureDetector {

    /**
     * Positions from the previous two-finger event. Null means there is no baseline yet.
     */
    private PointF oPrevPoint = null, tPrevPoint = null;
    private boolean bDetector = false;
    private OnTouchGestureDetectorListener onTouchGestureDetectorListener;

    public boolean onTouch(MotionEvent event) {
        // Any pointer count other than two resets the baseline, so adding or lifting a finger
        // never reports a jump.
        bDetector = event.getPointerCount() == 2;
        if (bDetector) {
            int pointerId_0 = event.getPointerId(0);
            int pointerId_1 = event.getPointerId(1);

            // An out-of-range value makes getX/getY throw. The point is then null and this event
            // reports nothing.
            PointF o = getPointerPoint(event, pointerId_0);
            PointF t = getPointerPoint(event, pointerId_1);

            if(oPrevPoint != null && tPrevPoint != null && o != null && t != null) {
                // Deltas are taken against the previous event, not the gesture start. For example,
                // centers (100,100) then (110,95) give move(10,-5).
                PointF delta = getMovePoint(o, t, oPrevPoint, tPrevPoint);

                move(delta);
                // Zoom is the change in finger distance in pixels, not a ratio. Distances 200 then
                // 230 give zoom(30).
                zoom(getPointLength(o, t) - getPointLength(oPrevPoint, tPrevPoint));
                rotation(getRadian(o, t, oPrevPoint, tPrevPoint));
            }
            oPrevPoint = o;
            tPrevPoint = t;
        } else {
            oPrevPoint = tPrevPoint = null;
        }
        return bDetector;
    }

    protected PointF getPointerPoint(MotionEvent event, int pointerId) {
        PointF pt = null;
        try {
            int pointerIndex = event.findPointerIndex(pointerId);
            pt = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
        } catch (IllegalArgumentException e) {}
        return pt;
    }

    protected void move(float x, float y) {
        if(onTouchGestureDetectorListener != null)
            onTouchGestureDetectorListener.move(x, y);
    }

    protected void move(PointF delta) {
        move(delta.x, delta.y);
    }

    protected void zoom(float scale) {
        if(onTouchGestureDetectorListener != null)
            onTouchGestureDetectorListener.zoom(scale);
    }

    protected void rotation(double radian) {
        if(onTouchGestureDetectorListener != null)
            onTouchGestureDetectorListener.rotation(radian);
    }

    private PointF getMovePoint(PointF o, PointF t, PointF preO, PointF preT) {
        PointF current = getCenterPoint(o, t);
        PointF prev = getCenterPoint(preO, preT);

        return new PointF(current.x - prev.x, current.y - prev.y);
    }

    private double getRadian(PointF o, PointF t, PointF preO, PointF preT) {
        // atan of the slope lies in -π/2..π/2, and an infinite slope from equal x maps to ±π/2.
        // The difference is wrapped into -π/2..π/2, so turning through vertical stays a small
        // turn. For example, slopes 0 then 1 give π/4.
        double a = Math.atan((t.y - o.y) / (t.x - o.x));
        double b = Math.atan((preT.y - preO.y) / (preT.x - preO.x));

        return Math.IEEEremainder(a - b, Math.PI);
    }

    /**
     * 두 점 사이의 거리
     * @param p0 첫 번째 점
     * @param p1 두 번째 점
     * @return float 두 점 사이의 거리
     */
    private float getPointLength(PointF p0, PointF p1) {
        return new PointF(p1.x - p0.x, p1.y - p0.y).length();
    }

    /**
     * 두 점의 중심점
     * @param p0 첫 번째 점
     * @param p1 두 번째 점
     * @return PointF 중심점
     */
    public PointF getCenterPoint(PointF p0, PointF p1) {
        // Midpoint of the two points. For example, (0,0) and (100,40) give (50,20).
        return new PointF(p0.x + (p1.x - p0.x) / 2, p0.y + (p1.y - p0.y) / 2);
    }

    public void setOnTouchGestureDetectorListener(OnTouchGestureDetectorListener onTouchGestureDetectorListener) {
        this.onTouchGestureDetectorListener = onTouchGestureDetectorListener;
    }

    /**
     * 터치 제스쳐 감지 시 일어나는 이벤트 콜백 정의
     */
    public interface OnTouchGestureDetectorListener {
        /**
         * 손가락의 중심점 이동에 따른 콜백
         * @param x 이동량 X
         * @param y 이동량 Y
         */
        void move(float x, float y);
        /**
         * 핀치 인, 핀치 아웃의 수치에 따른 콜백
         * @param scale 이동량
         */
        void zoom(float scale);
        /**
         * 두 손가락의 회전으로 회전하는 각도에 따른 콜백
         * @param radian 회전 각도 (라디안)
         */
        void rotation(double radian);
    }

    /**
     * No-op listener, so callers override only the callbacks they need.
     */
    public static class OnSimpleTouchGestureDetectorListener implements OnTouchGestureDetectorListener {
        @Override
        public void move(float x, float y) { }
        @Override
        public void zoom(float scale) { }
        @Override
        public void rotation(double radian) { }
    }
}
