/*
 * Builds a Cognito caching credentials provider from the shared identity pool and region, using
 * the given Android context.
 */
package com.fenlelix.amazon;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

/**
 * Altavoz Amazon
 */

public class AltavozCredential {

    /**
     * Get Cognito Credential
     */
    public static CognitoCachingCredentialsProvider getCognito( final Context context ) {
        // Constructs a new provider on every call; nothing is cached inside this class.
        return new CognitoCachingCredentialsProvider(
                context,
                AltavozConstants.COGNITO_IDENTITY_POOL,
                AltavozConstants.REGION
        );
    }

}
