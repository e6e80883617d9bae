// Replacement for aws-android-sdk-kinesis, which is not served here, written from this project's callers.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps each record in a file, its stream name first, and sends them with signed Kinesis PutRecords calls.
 */
public class KinesisRecorder {

    private static final AtomicLong SAVED = new AtomicLong();

    private final File                   directory;
    private final Regions                region;
    private final AWSCredentialsProvider credentialsProvider;
    private final KinesisRecorderConfig  config;

    public KinesisRecorder( final File directory, final Regions region, final AWSCredentialsProvider credentialsProvider,
                            final KinesisRecorderConfig config ) {
        directory.mkdirs();
        this.directory = directory;
        this.region = region;
        this.credentialsProvider = credentialsProvider;
        this.config = config;
    }

    public KinesisRecorderConfig getKinesisRecorderConfig() {
        return config;
    }

    public long getDiskByteLimit() {
        return config.getMaxStorageSize();
    }

    public synchronized long getDiskBytesUsed() {
        long used = 0;
        for ( final File file : records() ) {
            used += file.length();
        }
        return used;
    }

    public void saveRecord( final String data, final String streamName ) {
        saveRecord( data.getBytes(), streamName );
    }

    /**
     * This stub never checks maxStorageSize and writes every record, unlike the SDK recorder,
     * which throws an AmazonClientException rather than pass the configured storage limit.
     */
    public synchronized void saveRecord( final byte[] data, final String streamName ) {
        // Named by time and count, so that they are sent in order.
        try ( DataOutputStream out = new DataOutputStream( new FileOutputStream( new File( directory,
                String.format( "%d-%09d", System.currentTimeMillis(), SAVED.incrementAndGet() ) ) ) ) ) {
            out.writeUTF( streamName );
            out.write( data );
        } catch ( IOException e ) {
            throw new AmazonClientException( "Could not save the record", e );
        }
    }

    public synchronized void deleteAllRecords() {
        for ( final File file : records() ) {
            file.delete();
        }
    }

    // Removes the records sent and those Kinesis rejects as invalid; on any other failure the records stay.
    public synchronized void submitAllRecords() {
        final Map< String, Map< File, byte[] > > streams = new LinkedHashMap<>();
        for ( final File file : records() ) {
            try ( DataInputStream in = new DataInputStream( new FileInputStream( file ) ) ) {
                streams.computeIfAbsent( in.readUTF(), name -> new LinkedHashMap<>() ).put( file, in.readAllBytes() );
            } catch ( IOException e ) {
                throw new AmazonClientException( "Could not read a saved record", e );
            }
        }
        if ( streams.isEmpty() ) {
            return;
        }
        final AWSCredentials credentials = credentialsProvider.getCredentials();
        for ( final Map.Entry< String, Map< File, byte[] > > stream : streams.entrySet() ) {
            putRecords( stream.getKey(), new ArrayList<>( stream.getValue().keySet() ),
                    new ArrayList<>( stream.getValue().values() ), credentials );
        }
    }

    private void putRecords( final String streamName, final List< File > files, final List< byte[] > data,
                             final AWSCredentials credentials ) {
        final JsonArray records = new JsonArray();
        for ( final byte[] bytes : data ) {
            final JsonObject record = new JsonObject();
            record.addProperty( "Data", Base64.getEncoder().encodeToString( bytes ) );
            record.addProperty( "PartitionKey", UUID.randomUUID().toString() );
            records.add( record );
        }
        final JsonObject body = new JsonObject();
        body.addProperty( "StreamName", streamName );
        body.add( "Records", records );
        final byte[] content = body.toString().getBytes( StandardCharsets.UTF_8 );

        final DefaultRequest< Void > request = new DefaultRequest<>( "kinesis" );
        request.setEndpoint( URI.create( "https://" + Region.getRegion( region ).getServiceEndpoint( "kinesis" ) ) );
        request.setHttpMethod( HttpMethodName.POST );
        request.addHeader( "X-Amz-Target", "Kinesis_20131202.PutRecords" );
        request.addHeader( "Content-Type", "application/x-amz-json-1.1" );
        request.setContent( new ByteArrayInputStream( content ) );
        final AWS4Signer signer = new AWS4Signer();
        signer.setServiceName( "kinesis" );
        signer.setRegionName( region.getName() );
        signer.sign( request, credentials );

        try {
            final HttpURLConnection connection = ( HttpURLConnection ) request.getEndpoint().toURL().openConnection();
            connection.setRequestMethod( "POST" );
            connection.setDoOutput( true );
            request.getHeaders().forEach( connection::setRequestProperty );
            connection.getOutputStream().write( content );
            final int status = connection.getResponseCode();
            if ( status == HttpURLConnection.HTTP_BAD_REQUEST ) {
                config.getDeadLetterListener().onRecordsDropped( streamName, data );
                files.forEach( File::delete );
                return;
            }
            if ( status != HttpURLConnection.HTTP_OK ) {
                throw new AmazonClientException( "Kinesis answered HTTP " + status + " for " + streamName );
            }
            // A record that failed in an accepted call has an ErrorCode, and stays.
            final JsonArray results = JsonParser.parseReader( new InputStreamReader( connection.getInputStream(),
                    StandardCharsets.UTF_8 ) ).getAsJsonObject().getAsJsonArray( "Records" );
            for ( int i = 0; i < files.size(); i++ ) {
                if ( !results.get( i ).getAsJsonObject().has( "ErrorCode" ) ) {
                    files.get( i ).delete();
                }
            }
        } catch ( IOException e ) {
            throw new AmazonClientException( "Could not reach Kinesis: " + e.getMessage(), e );
        }
    }

    private File[] records() {
        final File[] files = directory.listFiles();
        Arrays.sort( files );
        return files;
    }

}
