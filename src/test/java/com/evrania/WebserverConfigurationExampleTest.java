package com.evrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

/**
 * An example of the server-side WebserverConfiguration, doing what its EJB container does: the
 * container is started with the system property service.account.file.path naming a Google service
 * account file, and calls init() as @PostConstruct. Plain JUnit: the class runs outside Android.
 */
public class WebserverConfigurationExampleTest {

    private static final String PROPERTY = "service.account.file.path";

    @After
    public void clearProperty() {
        System.clearProperty(PROPERTY);
    }

    @Test
    public void initBuildsTheAndroidPublisherCredentialFromTheServiceAccountFile() throws Exception {
        // A service-account file made for the example, with a throwaway RSA key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        JsonObject account = new JsonObject();
        account.addProperty("type", "service_account");
        account.addProperty("project_id", "example-project");
        account.addProperty("private_key_id", "example-key-1");
        account.addProperty("private_key", pem);
        account.addProperty("client_email", "publisher@example-project.iam.gserviceaccount.com");
        account.addProperty("client_id", "1234567890");
        account.addProperty("token_uri", "https://oauth2.googleapis.com/token");
        Path file = Files.createTempFile("service-account", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, account.toString().getBytes(StandardCharsets.UTF_8));

        System.setProperty(PROPERTY, file.toString());
        WebserverConfiguration configuration = new WebserverConfiguration();
        configuration.init();

        assertEquals(file.toString(), configuration.getServiceAccountPrivateKeyFilePath());
        assertEquals("publisher@example-project.iam.gserviceaccount.com", configuration.getCredential().getServiceAccountId());
        assertEquals(Collections.singletonList("https://www.googleapis.com/auth/androidpublisher"),
                new ArrayList<>(configuration.getCredential().getServiceAccountScopes()));
        assertTrue(WebserverConfiguration.HTTP_TRANSPORT != null && WebserverConfiguration.JSON_FACTORY != null);

        // Without the property the container's start fails.
        System.clearProperty(PROPERTY);
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, new WebserverConfiguration()::init);
        assertTrue(missing.getMessage().startsWith(PROPERTY + " UNKNOWN"));
    }
}
