/*
 * Wraps another SSLSocketFactory so that each socket it hands out has exactly TLS 1.1 and 1.2
 * enabled. Every createSocket overload forwards its arguments unchanged to the delegate and passes
 * the result through enableProtocols, while cipher-suite queries go straight to the delegate.
 */
package com.tormelin.reader.glideimageload.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * ssl 协议版本设置工具类
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Replaces the enabled list rather than adding to it, so TLS 1.0 and older are switched off on
     * every socket.
     */
    private static final String[] protocols = new String[]{"TLSv1.1", "TLSv1.2"};

    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that are not SSLSockets are returned untouched; setEnabledProtocols throws
     * IllegalArgumentException if the delegate's provider does not support one of these names.
     */
    private Socket enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
        return socket;
    }
}
