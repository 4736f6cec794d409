/*
 * Runs once at container startup as an EJB singleton and builds a Google API credential for the
 * Android Publisher scope. init first reads the service account file path from the
 * service.account.file.path system property. It then creates the HTTP transport and JSON factory
 * and loads the credential from that file. HTTP_TRANSPORT and JSON_FACTORY are static, so all
 * instances share them. A missing property, or a failure to read or parse the file, aborts
 * initialization with an exception.
 */
package com.evrania;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import io.fabric.sdk.android.InitializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Singleton
@Startup
public class WebserverConfiguration {

    private String serviceAccountPrivateKeyFilePath;
    private GoogleCredential credential;
    public static HttpTransport HTTP_TRANSPORT;
    public static JsonFactory JSON_FACTORY;

    @PostConstruct
    public void init(){
        // Must run first, because initGoogleCredentials reads the path this call stores.
        assignServiceAccountFileProperty();
        initGoogleCredentials();
    }

    public String getServiceAccountPrivateKeyFilePath() {
        return serviceAccountPrivateKeyFilePath;
    }

    public GoogleCredential getCredential() {
        return credential;
    }

    // invoking any other method of this singleton-object requires initialization of serviceaccountfilepath
    // and google credentials

    private void initGoogleCredentials() {
        try {
            newTrustedTransport();
            newJsonFactory();
            // A server class: it runs on the container's JVM, where there is no android.os.Build to ask.
            String serviceAccountString = new String(Files.readAllBytes(Paths.get(getServiceAccountPrivateKeyFilePath())));
            // The file bytes are turned into a String and back with the platform default charset
            // before parsing; createScoped returns a credential limited to the androidpublisher
            // scope.
            credential = GoogleCredential.fromStream(new ByteArrayInputStream(serviceAccountString.getBytes()))
                    .createScoped(Collections.singleton("https://www.googleapis.com/auth/androidpublisher"));
        }
        catch ( IOException
                | GeneralSecurityException e ) {
            // I/O and security failures are rethrown as InitializationException, keeping only the
            // original message.
            throw new InitializationException( e.getMessage());
        }
    }

    private void newJsonFactory() {
        JSON_FACTORY = JacksonFactory.getDefaultInstance();
    }

    private void assignServiceAccountFileProperty() {
        serviceAccountPrivateKeyFilePath = System.getProperty( "service.account.file.path" );
        if (serviceAccountPrivateKeyFilePath == null) {
            throw new IllegalArgumentException("service.account.file.path UNKNOWN - configure it as VM startup parameter in Wildfly");
        }

    }

    // Creating a new trusted transport object.
    private static void newTrustedTransport() throws GeneralSecurityException, IOException {
        // The transport is created once and reused by later init calls, since the field is static.
        if (null == HTTP_TRANSPORT) {
            HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
        }
    }
}
