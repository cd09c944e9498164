package it.jallario.apollo.util;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory of the sync tasks: HttpURLConnection serves both http and https URLs, the
 * latter checked against the device's trusted certificates.
 */
public class CustomClientHttpsFactory extends SimpleClientHttpRequestFactory {
}
