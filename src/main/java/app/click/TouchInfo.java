/*
 * The gesture behind a click: down and up points and the size of the view that recorded it, and
 * that view's screen position when the gesture was a tap.
 */
package app.click;

public class TouchInfo {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int width;
    public int height;
    public int viewX;
    public int viewY;
}
