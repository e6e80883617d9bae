package com.fenlelix.amazon;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Map;

/**
 * Altavoz
 */

@ReactModule( name = AltavozConstants.KINESIS_MODULE_NAME )
public class KinesisModule extends ReactContextBaseJavaModule {

    private AltavozKinesisRecorder service;

    /**
     * Instantiates a new Kinesis Module
     *
     * @param reactContext the react context
     */
    public KinesisModule( ReactApplicationContext reactContext ) {
        super( reactContext );
        // The recorder is built once, from the application context, and lives as long as this
        // module.
        this.setService( new AltavozKinesisRecorder( reactContext.getApplicationContext() ) );
    }

    /**
     * Gets the module name.
     *
     * @return the module name
     */
    @Override
    public String getName() {
        // This must match the @ReactModule name, so both use the same constant.
        return AltavozConstants.KINESIS_MODULE_NAME;
    }

    /**
     * Gets the Constants
     *
     * @return the Constants map
     */
    @Override
    public Map< String, Object > getConstants() {

        final Map< String, Object > map = MapBuilder.newHashMap();
        // JS reads this as the DIRECTORY constant of the AWSKinesis module.
        map.put( "DIRECTORY", AltavozConstants.ALTAVOZ_DIRECTORY );

        return map;

    }

    // Saves the record as a string
    @ReactMethod
    public void save( final String data, final String streamName, final Callback success, final Callback error ) {
        try {

            long diskBytesUsed          = this.getService().getRecorder().getDiskBytesUsed();
            long diskByteLimit          = this.getService().getRecorder().getDiskByteLimit();
            // Example: a limit of 104,857,600 with 104,857,000 used leaves 600. A 700-byte record
            // is then rejected.
            long diskBytesAvailable     = diskByteLimit - diskBytesUsed;
            // Size is measured with String.getBytes(), which uses the platform default charset.
            long byteCount              = data.getBytes().length;

            Log.i ( "AvAwsKinesis", " save - " + streamName );

            Log.d ( "AvAwsKinesis", " save:limit - " + streamName + " ; " + diskByteLimit );
            Log.d ( "AvAwsKinesis", " save:used - " + streamName + " ; " + diskBytesUsed );
            Log.d ( "AvAwsKinesis", " save:available - " + streamName + " ; " + diskBytesAvailable );
            Log.d ( "AvAwsKinesis", " save:storing - " + streamName + " ; " + byteCount );

            
            // Check for overflow error
            if ( diskBytesAvailable < byteCount ) {
                Log.e ( "AvAwsKinesis", " save:error - " + streamName + " ; storage overflow error" );
                error.invoke( false, "kinesis_recorder_storage_overflow" );
                return;
            }


            // Save Record
            this.getService().getRecorder().saveRecord( data, streamName );
            // Every path calls exactly one callback, since a bridge callback may be invoked only
            // once.
            success.invoke( true, streamName );

        } catch ( Exception e ) {
            // Any failure, including a null data argument, is reported with the exception message,
            // which may be null.
            error.invoke( false, e.getMessage() );
        }
    }

    // Saves the record as the string's bytes
    @ReactMethod
    public void saveDataByte( final String data, final String streamName, final Callback success, final Callback error ) {

        try {

            long diskBytesUsed          = this.getService().getRecorder().getDiskBytesUsed();
            long diskByteLimit          = this.getService().getRecorder().getDiskByteLimit();
            long diskBytesAvailable     = diskByteLimit - diskBytesUsed;
            // Same size rule as save; the bytes stored below come from the same getBytes() call.
            long byteCount              = data.getBytes().length;

            Log.i ( "AvAwsKinesis", " save - " + streamName );

            Log.d ( "AvAwsKinesis", " save:limit - " + streamName + " ; " + diskByteLimit );
            Log.d ( "AvAwsKinesis", " save:used - " + streamName + " ; " + diskBytesUsed );
            Log.d ( "AvAwsKinesis", " save:available - " + streamName + " ; " + diskBytesAvailable );
            Log.d ( "AvAwsKinesis", " save:storing - " + streamName + " ; " + byteCount );

            // Check for overflow error
            if ( diskBytesAvailable < byteCount ) {
                Log.e ( "AvAwsKinesis", " save:error - " + streamName + " ; storage overflow error" );
                error.invoke( false, "kinesis_recorder_storage_overflow" );
                return;
            }


            // Save Record
            this.getService().getRecorder().saveRecord( data.getBytes(), streamName );
            // The stream name is returned so JS can match the reply to its request.
            success.invoke( true, streamName );

        } catch ( Exception e ) {
            error.invoke( false, e.getMessage() );
        }
    }

    /**
     * Submit all saved records to Kinesis.
     *
     * @param success the success callback
     * @param error   the error callback
     */
    @ReactMethod
    public void submit( final Callback success, final Callback error ) {

        /*  Run submitAllRecords off the main thread */
        new AsyncTask< Void, Void, Void >() {

            @Override
            protected Void doInBackground( Void... params ) {
                try {
                    KinesisModule.this.getService().getRecorder().submitAllRecords();
                    success.invoke( true );
                } catch ( AmazonClientException ex ) {
                    // Only AmazonClientException is turned into an error callback here.
                    error.invoke(false, ex.getMessage());
                }
                return null;
            }

        }.execute();


    }

    /**
     * Test Kinesis save and submit.
     *
     * @param success the success callback
     * @param error   the error callback
     */
    @ReactMethod
    public void test( String data, final Callback success, final Callback error ) {
        
        try {

            String stream = "event_log_test";

            // This save runs synchronously. If it throws, no submit task starts and the catch
            // below reports the error.
            this.getService().getRecorder().saveRecord( data.getBytes(), stream );

            /*  Run submitAllRecords off the main thread */
            new AsyncTask< Void, Void, Void >() {

                @Override
                protected Void doInBackground( Void... params ) {
                    try {
                        // Submits every stored record, not only the test record.
                        KinesisModule.this.getService().getRecorder().submitAllRecords();
                        success.invoke( true, "test completed" );
                    } catch ( AmazonClientException ex ) {
                        error.invoke( false, ex.getMessage() );
                    }
                    return null;
                }

            }.execute();

        } catch ( Exception e ) {
            error.invoke( false, e.getMessage() );
        }

    }

    /**
     * Return the number of bytes used in the Kinesis Diretory.
     *
     * @param success the success callback
     */
    @ReactMethod
    public void getDiskBytesUsed( final Callback success ) {
        // The byte count is sent as a decimal string, followed by a fixed description string.
        success.invoke( String.valueOf( this.getService().getRecorder().getDiskBytesUsed() ), "long The number of bytes used" );
    }

    /**
     * Return the number of bytes allowed to be used in the Kinesis Diretory.
     *
     * @param success the success callback
     */
    @ReactMethod
    public void getDiskByteLimit( final Callback success ) {
        success.invoke( String.valueOf( this.getService().getRecorder().getDiskByteLimit() ), "The number of bytes allowed" );
    }

    /**
     * Delete all the Kinesis records.
     *
     * @param success the success callback
     */
    @ReactMethod
    public void deleteAllRecords( final Callback success ) {
        // This clears stored records for every stream, not just one.
        this.getService().getRecorder().deleteAllRecords();
        success.invoke( true, "All records were deleted" );
    }

    /**
     * Gets the Service
     *
     * @return the Service
     */
    private AltavozKinesisRecorder getService() {
        return this.service;
    }

    /**
     * Sets the Service
     */
    private void setService( final AltavozKinesisRecorder service ) {
        this.service = service;
    }

}
