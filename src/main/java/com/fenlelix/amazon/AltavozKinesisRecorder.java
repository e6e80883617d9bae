/*
 * Builds and holds a KinesisRecorder that keeps its records in the app-private directory named by
 * AltavozConstants.ALTAVOZ_DIRECTORY, with a 100 MiB storage limit and an AltavozDeadLetterOffice
 * as the listener for dropped records. The constructor does all the setup. The getters and setters
 * only hold the recorder and its config, and nothing keeps the two fields in step if a setter
 * replaces one of them.
 */
package com.fenlelix.amazon;

import android.content.Context;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;

/**
 * Altavoz Kinesis Recorder
 */

public class AltavozKinesisRecorder {

    private KinesisRecorderConfig kinesisRecorderConfig;
    private KinesisRecorder       recorder;

    public AltavozKinesisRecorder( final Context context ) {
        final KinesisRecorderConfig config = new KinesisRecorderConfig();

        // 1024 * 1024 * 100 = 104,857,600 bytes. This still fits in an int.
        config.withMaxStorageSize( ( 1024 * 1024 ) * 100 ); // 100 Mb
        config.withDeadLetterListener( new AltavozDeadLetterOffice() );

        // The credentials come from AltavozCredential.getCognito for this context. getDir with
        // MODE_PRIVATE creates the directory if it is missing, and only this app can read it.
        this.setRecorder(
            new KinesisRecorder(
                context.getDir( AltavozConstants.ALTAVOZ_DIRECTORY, Context.MODE_PRIVATE ),
                AltavozConstants.REGION,
                AltavozCredential.getCognito( context ),
                config
            )
        );

        // Reads the config back from the recorder, so the field holds the recorder's own config
        // rather than the local one.
        this.setKinesisRecorderConfig( this.getRecorder().getKinesisRecorderConfig() );

    }

    public KinesisRecorderConfig getKinesisRecorderConfig() {
        return kinesisRecorderConfig;
    }

    public void setKinesisRecorderConfig( KinesisRecorderConfig kinesisRecorderConfig ) {
        this.kinesisRecorderConfig = kinesisRecorderConfig;
    }

    public KinesisRecorder getRecorder() {
        return recorder;
    }

    public void setRecorder( KinesisRecorder recorder ) {
        this.recorder = recorder;
    }

}
