/*
 * Runs the module by hand against AwsStandIn. It saves each comma-separated entry of the records
 * system property to the stream named by the stream property, reads the disk usage, submits, waits
 * for the replies, and reads the usage again. Every callback prints its name and arguments as
 * JSON.
 */
package com.fenlelix.amazon;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AwsStandIn;

// The React Native host's part, against the AWS stand-in.
@RunWith( RobolectricTestRunner.class )
public class KinesisExample {

    private CountDownLatch replies;

    private Callback print( final String method ) {
        return args -> {
            System.out.println( method + " " + new Gson().toJson( args ) );
            replies.countDown();
        };
    }

    @Test
    public void run() throws Exception {
        final AwsStandIn standIn = new AwsStandIn();
        final KinesisModule module = ( KinesisModule ) new KinesisPackage()
                .createNativeModules( new ReactApplicationContext( RuntimeEnvironment.getApplication() ) ).get( 0 );
        System.out.println( module.getName() + " " + new Gson().toJson( module.getConstants() ) );
        // With the property unset, split gives one empty string, so one empty record is still
        // saved.
        final String[] records = System.getProperty( "records", "" ).split( "," );
        // Each save, the first getDiskBytesUsed and the submit each count for one reply, so
        // records=a,b starts the latch at 4.
        replies = new CountDownLatch( records.length + 2 );
        for ( final String record : records ) {
            module.save( record, System.getProperty( "stream" ), print( "save" ), print( "save error" ) );
        }
        module.getDiskBytesUsed( print( "getDiskBytesUsed" ) );
        module.submit( print( "submit" ), print( "submit error" ) );
        // await gives false after 60 seconds and that result is ignored, so the second usage read
        // runs either way.
        replies.await( 60, TimeUnit.SECONDS );
        module.getDiskBytesUsed( print( "getDiskBytesUsed" ) );
        standIn.stop();
    }

}
