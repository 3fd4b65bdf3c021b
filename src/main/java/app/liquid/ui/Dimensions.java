/*
 * A mutable width and height pair whose fields callers set directly.
 */
package app.liquid.ui;

public final class Dimensions {
    public int width, height;
}
