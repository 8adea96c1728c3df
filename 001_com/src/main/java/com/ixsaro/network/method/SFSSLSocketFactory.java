/*
 * Plugs a TLS SSLContext into the Apache HTTP client's socket factory, so that sockets for the
 * https scheme come from that context. Host names are checked by whatever verifier the factory is
 * configured with, which getHttpClient sets before registering it.
 */
package com.ixsaro.network.method;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SFSSLSocketFactory extends SSLSocketFactory {

    SSLContext sslContext = SSLContext.getInstance("TLS");

    public SFSSLSocketFactory(KeyStore truststore)
              throws NoSuchAlgorithmException, KeyManagementException,
                     KeyStoreException, UnrecoverableKeyException {
       super(truststore);

      // use the platform's default trust managers
      sslContext.init(null, null, null);
    }

    /**
     * Layers TLS over an already connected plain socket, then checks the host name against the
     * peer certificate.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
                                 boolean autoClose)
                    throws IOException {
      Socket sslSocket = sslContext.getSocketFactory().createSocket(
                          socket, host, port, autoClose);
      // A mismatch makes verify throw an IOException, so the socket is never returned.
      getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
      return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
	     // Returns an unconnected TLS socket; the client connects it afterwards.
	     return sslContext.getSocketFactory().createSocket();
    }
}
