package com.fenlelix.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.AwsStandIn;

@RunWith( RobolectricTestRunner.class )
public class KinesisModuleTest {

    private final AwsStandIn    standIn = new AwsStandIn();
    private final KinesisModule module  = ( KinesisModule ) new KinesisPackage()
            .createNativeModules( new ReactApplicationContext( RuntimeEnvironment.getApplication() ) ).get( 0 );

    /**
     * The AwsStandIn constructor throws Exception, and a field initialiser may only throw a
     * checked exception when every constructor declares it, so this constructor is needed.
     */
    public KinesisModuleTest() throws Exception {
    }

    @After
    public void stop() {
        standIn.stop();
    }

    // One callback is both success and error.
    private static Object[] reply( final Consumer< Callback > method ) throws InterruptedException {
        // The capacity is one, so only the first reply is kept. poll gives null after 60 seconds,
        // so a missing reply makes the caller fail where it reads the result.
        final ArrayBlockingQueue< Object[] > args = new ArrayBlockingQueue<>( 1 );
        method.accept( args::add );
        return args.poll( 60, TimeUnit.SECONDS );
    }

    private Object bytesUsed() throws InterruptedException {
        // The usage comes back as a String, which is why the tests compare it with "0".
        return reply( module::getDiskBytesUsed )[ 0 ];
    }

    @Test
    public void nameAndDirectory() {
        assertEquals( "AWSKinesis", module.getName() );
        assertEquals( "ALTAVOZ", module.getConstants().get( "DIRECTORY" ) );
    }

    @Test
    public void saveAndSubmit() throws Exception {
        assertArrayEquals( new Object[] { true, "clicks" }, reply( r -> module.save( "first", "clicks", r, r ) ) );
        assertNotEquals( "0", bytesUsed() );
        reply( r -> module.save( "second", "clicks", r, r ) );
        assertArrayEquals( new Object[] { true }, reply( r -> module.submit( r, r ) ) );
        assertEquals( List.of( "clicks <- first", "clicks <- second" ), standIn.received );
        assertEquals( "0", bytesUsed() );
    }

    @Test
    public void saveDataByte() throws Exception {
        assertArrayEquals( new Object[] { true, "views" }, reply( r -> module.saveDataByte( "ação", "views", r, r ) ) );
        reply( r -> module.submit( r, r ) );
        assertEquals( List.of( "views <- ação" ), standIn.received );
    }

    @Test
    public void diskBytesUsedAndLimit() throws Exception {
        // 104857600 is the 1024 * 1024 * 100 limit set in AltavozKinesisRecorder. Both values come
        // back as strings, with a description as the second argument.
        assertArrayEquals( new Object[] { "104857600", "The number of bytes allowed" }, reply( module::getDiskByteLimit ) );
        assertArrayEquals( new Object[] { "0", "long The number of bytes used" }, reply( module::getDiskBytesUsed ) );
    }

    @Test
    public void testSendsToTheTestStream() throws Exception {
        // test takes no stream name, yet the record arrives on event_log_test.
        assertArrayEquals( new Object[] { true, "test completed" }, reply( r -> module.test( "ping", r, r ) ) );
        assertEquals( List.of( "event_log_test <- ping" ), standIn.received );
    }

    @Test
    public void deleteAllRecords() throws Exception {
        reply( r -> module.save( "first", "clicks", r, r ) );
        assertArrayEquals( new Object[] { true, "All records were deleted" }, reply( module::deleteAllRecords ) );
        assertEquals( "0", bytesUsed() );
    }

    @Test
    public void invalidStreamGoesToTheDeadLetterOffice() throws Exception {
        reply( r -> module.save( "lost", "not a stream!", r, r ) );
        assertArrayEquals( new Object[] { true }, reply( r -> module.submit( r, r ) ) );
        assertEquals( "0", bytesUsed() );
        assertTrue( ShadowLog.getLogsForTag( "AvAwsKinesis" ).stream()
                .anyMatch( log -> log.msg.equals( "Dead Letter - not a stream! length ; 1" ) ) );
    }

    @Test
    public void saveRefusesNullAndOverflow() throws Exception {
        assertEquals( false, reply( r -> module.save( null, "clicks", r, r ) )[ 0 ] );
        // This is one byte over the 104857600 limit, so the save is expected to fail with the
        // overflow code and leave nothing on disk.
        final String tooLarge = "x".repeat( 104857601 );
        assertArrayEquals( new Object[] { false, "kinesis_recorder_storage_overflow" }, reply( r -> module.save( tooLarge, "clicks", r, r ) ) );
        assertEquals( "0", bytesUsed() );
    }

    @Test
    public void failedSubmitKeepsTheRecords() throws Exception {
        reply( r -> module.save( "first", "clicks", r, r ) );
        final Object used = bytesUsed();
        // With the server gone the connection fails, which is not a 400 answer, so the record
        // stays and the usage is unchanged.
        standIn.stop();
        assertEquals( false, reply( r -> module.submit( r, r ) )[ 0 ] );
        assertEquals( used, bytesUsed() );
    }

}
