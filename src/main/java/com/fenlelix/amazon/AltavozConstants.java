/*
 * Static settings read by the credential builder and the native module: Cognito pool, region,
 * directory name and module name.
 */
package com.fenlelix.amazon;

import com.amazonaws.regions.Regions;

/**
 * Altavoz Constant Application
 */

public class AltavozConstants {

    /**
     * Passed together with REGION when building the Cognito credentials provider.
     */
    public static final String       COGNITO_IDENTITY_POOL = "us-east-1:00000000-0000-0000-0000-000000000000";
    public static final String       ALTAVOZ_DIRECTORY = "ALTAVOZ";
    public static final String       KINESIS_MODULE_NAME = "AWSKinesis";
    public static final Regions      REGION = Regions.US_EAST_1;

}
