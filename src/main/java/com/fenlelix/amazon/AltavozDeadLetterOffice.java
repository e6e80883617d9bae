/*
 * Handles records the Kinesis recorder drops by logging the stream name and the number of dropped
 * records.
 */
package com.fenlelix.amazon;

import android.util.Log;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener;

import java.util.List;

public class AltavozDeadLetterOffice implements DeadLetterListener {

    @Override
    public void onRecordsDropped( final String streamName, final List<byte[]> data) {
        // Payloads are discarded; only data.size() is logged.
        Log.d( "AvAwsKinesis", "Dead Letter - " +  streamName + " length ; " + data.size() );
    }
    
}
