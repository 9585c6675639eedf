/*
 * Holds a zero-filled 4 by 4 float matrix and its size.
 */
package app.ui.splash;

class Matrix4 {
    public int size = 4;
    public float[][] values = new float[4][4];

    public Matrix4() {
    }
}
