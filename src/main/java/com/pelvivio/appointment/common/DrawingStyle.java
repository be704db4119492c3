/*
 * Holds the text color, text size and height, and width and height used when drawing.
 */
package com.pelvivio.appointment.common;

public class DrawingStyle {
    public int textColor;

    /**
     * Drawing text size
     */
    public float textSize;
    public float textHeight;

    public float width;
    public float height;
}
