/*
 * Unchecked exception that can carry an HTTP status code alongside either a cause or a server
 * message. A background task that catches it can read the code back.
 */
package de.hr.appcommonslibrary.networking.service;

public class HttpException extends RuntimeException {

    private Integer httpStatusCode;

    public HttpException(Throwable cause) {
        super(cause);

    }

    public HttpException(String serverErrorMessage, Integer httpStatusCode) {
        // A null code leaves the message unchanged; otherwise ": <code>" is appended, e.g. "Not
        // found" with 404 gives "Not found: 404".
        super(serverErrorMessage + (httpStatusCode != null ? ": " + httpStatusCode : ""));
        this.httpStatusCode = httpStatusCode;
    }

    public HttpException(Throwable cause, Integer httpStatusCode) {
        super(cause);
        this.httpStatusCode = httpStatusCode;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(Integer httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

}
