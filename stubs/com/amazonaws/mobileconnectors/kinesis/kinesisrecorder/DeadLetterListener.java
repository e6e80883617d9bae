// Replacement for aws-android-sdk-kinesis, which is not served here, written from this project's callers.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

// Gets the records that Kinesis rejected as invalid, before they are dropped.
public interface DeadLetterListener {

    void onRecordsDropped( String streamName, List<byte[]> data );

}
