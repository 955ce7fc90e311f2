package com.andriod.lib.exceptions;

import java.io.IOException;

/**
 * A response whose status code the client does not accept, with the error body the server sent.
 */
public class HttpException extends IOException {
    public final int statusCode;
    public final String body;

    public HttpException(int statusCode, String body) {
        super("HTTP " + statusCode + ": " + body);
        this.statusCode = statusCode;
        this.body = body;
    }
}
