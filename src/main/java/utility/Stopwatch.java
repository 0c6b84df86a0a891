/*
 * Stores two wall-clock timestamps, and getElapsedTime subtracts them, so start and stop must both
 * be called before reading.
 */
package utility;

/**
 * Measures the time between start and stop in milliseconds.
 */
public class Stopwatch {
    private long startTime = 0;
    private long stopTime = 0;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    public long getElapsedTime() {
        return stopTime - startTime;
    }
}
