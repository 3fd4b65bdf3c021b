package com.lansaro.liquid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds one shared single-thread executor; submitted tasks run one at a time, in the order they
 * were submitted.
 */
public class ScreenCaptureService {

    // ExecutorService để chụp màn hình ở background
    public static final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();

}
