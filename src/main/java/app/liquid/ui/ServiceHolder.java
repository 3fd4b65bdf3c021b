/*
 * Wraps the service as a plain Object for the job that processes a captured bitmap.
 */
package app.liquid.ui;

/** Giữ service cho BackgroundJob xử lý ảnh chụp. */
public final class ServiceHolder {
    public final Object service;

    public ServiceHolder(Object service) {
        this.service = service;
    }
}
