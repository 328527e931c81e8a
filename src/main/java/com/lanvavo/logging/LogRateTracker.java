/*
 * A sliding window over the levels of the most recent log calls, with running counts of INFO,
 * WARNING and ERROR used to compute an error ratio.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;

import java.util.concurrent.LinkedBlockingQueue;

class LogRateTracker {

    private final LinkedBlockingQueue<Level> queue = new LinkedBlockingQueue<>(100);

    private int infoCount = 0;

    private int warningCount = 0;

    private int errorCount = 0;

    int size() {
        return queue.size();
    }

    double errorRatio() {
        // Math.max with 1.0 makes the division floating point and gives 0 for an empty window; 10
        // errors among 99 counted entries give about 0.101.
        return errorCount / Math.max(infoCount + warningCount + errorCount, 1.0);
    }

    void add(Level level) throws InterruptedException {
        // Once 99 entries are held, the oldest is evicted and uncounted, so the window stays at 99
        // or fewer and put does not block. Levels such as DEBUG fill slots but change no count.
        if (queue.remainingCapacity() <= 1) {
            decrement(queue.poll());
        }

        increment(level);
        queue.put(level);
    }

    private void increment(Level level) {
        switch (level) {
            case INFO:
                infoCount++;
                break;
            case WARNING:
                warningCount++;
                break;
            case ERROR:
                errorCount++;
                break;
            default:
                break;
        }
    }

    private void decrement(Level level) {
        switch (level) {
            case INFO:
                infoCount--;
                break;
            case WARNING:
                warningCount--;
                break;
            case ERROR:
                errorCount--;
                break;
            default:
                break;
        }
    }

    void reset() {
        queue.clear();
        infoCount = 0;
        warningCount = 0;
        errorCount = 0;
    }
}
