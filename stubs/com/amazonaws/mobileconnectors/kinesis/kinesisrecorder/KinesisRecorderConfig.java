// Replacement for aws-android-sdk-kinesis, which is not served here, written from this project's callers.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {

    /**
     * This stub leaves the limit at zero until it is set, while the SDK config defaults to 5 MiB.
     */
    private long               maxStorageSize;
    private DeadLetterListener deadLetterListener;

    public KinesisRecorderConfig withMaxStorageSize( final long maxStorageSize ) {
        this.maxStorageSize = maxStorageSize;
        return this;
    }

    public KinesisRecorderConfig withDeadLetterListener( final DeadLetterListener deadLetterListener ) {
        this.deadLetterListener = deadLetterListener;
        return this;
    }

    long getMaxStorageSize() {
        return maxStorageSize;
    }

    DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }

}
