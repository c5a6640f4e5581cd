package com.hp.webapp.tablerock.devkit.proxy;

/**
 * The outcome of a request that the Proxy sent to the device.
 */
public enum ErrorCodesFromProxy
{
    /** the device answered with a 2xx status */
    errOK,
    /** no device was given */
    errNoDevice,
    /** the device has no "HTTPStreams" connection */
    errNoConnectionStream,
    /** the connection to the device could not be made */
    errConnectionFailed,
    /** the request could not be sent or the response read */
    errReadFailed,
    /** the device's reply is not an HTTP response */
    errNotHttpResponse,
    /** the device answered with a status outside 2xx */
    errHttpStatus
}
