/*
 * Supplies TLS sockets to the Apache HTTP client from a JSSE context initialised with the platform
 * default key managers, trust managers and random source. Both socket overrides hand creation to
 * that context's factory, so they rely on the constructor having run init.
 */
package com.telnovan.webservice;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class  MySSLSocketFactory extends SSLSocketFactory {
/**
 * Created after the superclass constructor returns but before the constructor body runs, so it
 * exists when init is called.
 */
SSLContext sslContext = SSLContext.getInstance( "TLS" );

public MySSLSocketFactory( KeyStore truststore ) throws NoSuchAlgorithmException, KeyManagementException,
KeyStoreException, UnrecoverableKeyException {
    super( truststore );

            // Platform default trust managers verify the server certificate chain
            sslContext.init( null, null, null );
}

@Override
public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException {
    return sslContext.getSocketFactory().createSocket( socket, host, port, autoClose );
}

@Override
public Socket createSocket() throws IOException
{
    return sslContext.getSocketFactory().createSocket();
 }
}
