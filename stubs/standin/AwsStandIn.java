/*
 * Stand-in for the AWS services that submit calls, served over HTTPS where stubs/regions.xml points: Cognito
 * identity, a sign-in service, as a plain stand-in, and a small working replacement for Kinesis PutRecords.
 */
package standin;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class AwsStandIn {

    /** What Kinesis received, as "stream <- data". */
    public final List< String > received = new CopyOnWriteArrayList<>();

    private final Set< String > sessionTokens = ConcurrentHashMap.newKeySet();
    private final HttpsServer   server;

    // Serves the key pair that surefire's javax.net.ssl settings name.
    public AwsStandIn() throws Exception {
        final URI address = URI.create( "https://" + Region.getRegion( Regions.US_EAST_1 ).getServiceEndpoint( "kinesis" ) );
        server = HttpsServer.create( new InetSocketAddress( address.getHost(), address.getPort() ), 0 );
        server.setHttpsConfigurator( new HttpsConfigurator( SSLContext.getDefault() ) );
        server.createContext( "/", this::handle );
        server.start();
    }

    public void stop() {
        server.stop( 0 );
    }

    private void handle( final HttpExchange exchange ) throws IOException {
        final JsonObject request = JsonParser.parseReader(
                new InputStreamReader( exchange.getRequestBody(), StandardCharsets.UTF_8 ) ).getAsJsonObject();
        String answer;
        int status = 200;
        switch ( String.valueOf( exchange.getRequestHeaders().getFirst( "X-Amz-Target" ) ) ) {
            case "AWSCognitoIdentityService.GetId":
                answer = "{\"IdentityId\":\"us-east-1:" + UUID.randomUUID() + "\"}";
                break;
            case "AWSCognitoIdentityService.GetCredentialsForIdentity":
                final String token = UUID.randomUUID().toString();
                sessionTokens.add( token );
                answer = String.format( "{\"IdentityId\":%s,\"Credentials\":{\"AccessKeyId\":\"%s\",\"SecretKey\":\"%s\","
                        + "\"SessionToken\":\"%s\",\"Expiration\":%d}}", request.get( "IdentityId" ), UUID.randomUUID(),
                        UUID.randomUUID(), token, System.currentTimeMillis() / 1000 + 3600 );
                break;
            case "Kinesis_20131202.PutRecords":
                final String stream = request.get( "StreamName" ).getAsString();
                // Only the session token is checked here and the SigV4 signature is never
                // verified, unlike Kinesis, which rejects a request whose signature does not
                // match.
                if ( !sessionTokens.contains( exchange.getRequestHeaders().getFirst( "X-Amz-Security-Token" ) ) ) {
                    // 403, not 400: the recorder drops records that are answered 400.
                    status = 403;
                    answer = "{\"__type\":\"UnrecognizedClientException\",\"message\":\"Invalid security token\"}";
                } else if ( !stream.matches( "[a-zA-Z0-9_.-]{1,128}" ) ) {
                    status = 400;
                    answer = "{\"__type\":\"ValidationException\",\"message\":\"Invalid stream name\"}";
                } else {
                    // Any well-formed stream name is accepted and every record succeeds without an
                    // ErrorCode, unlike Kinesis, which answers ResourceNotFoundException for a
                    // stream that does not exist.
                    final List< String > results = new ArrayList<>();
                    for ( final JsonElement record : request.getAsJsonArray( "Records" ) ) {
                        final String line = stream + " <- " + new String( Base64.getDecoder().decode(
                                record.getAsJsonObject().get( "Data" ).getAsString() ), StandardCharsets.UTF_8 );
                        received.add( line );
                        System.out.println( line );
                        results.add( "{\"SequenceNumber\":\"" + received.size() + "\",\"ShardId\":\"shardId-0\"}" );
                    }
                    answer = "{\"FailedRecordCount\":0,\"Records\":[" + String.join( ",", results ) + "]}";
                }
                break;
            default:
                status = 400;
                answer = "{\"__type\":\"UnknownOperationException\"}";
        }
        final byte[] body = answer.getBytes( StandardCharsets.UTF_8 );
        exchange.sendResponseHeaders( status, body.length );
        exchange.getResponseBody().write( body );
        exchange.close();
    }

}
