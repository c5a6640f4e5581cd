package com.hp.webapp.tablerock.devkit.proxy;

/**
 * What the Proxy got back from the device: an error code and the response body.
 */
public class ProxyReturnValue
{
    /**
     * Never null when built by Proxy.
     */
    protected ErrorCodesFromProxy m_errorCode;
    protected byte[] m_deviceContent;

    /**
     * Constructor.
     *
     * @param errorCode the outcome
     * @param deviceContent the body of the device's response, empty when there is none
     */
    public ProxyReturnValue(ErrorCodesFromProxy errorCode, byte[] deviceContent)
    {
        m_errorCode = errorCode;
        // The array is stored and handed out as given, not copied, so a caller's changes show
        // here.
        m_deviceContent = deviceContent;
    }

    /**
     * @return ErrorCodesFromProxy the outcome
     */
    public ErrorCodesFromProxy getErrorCode()
    {
        return m_errorCode;
    }

    /**
     * @return byte[] the body of the device's response
     */
    public byte[] getDeviceContent()
    {
        return m_deviceContent;
    }
}
