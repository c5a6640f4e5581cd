package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.proxy.ErrorCodesFromProxy;
import com.hp.webapp.tablerock.devkit.proxy.Proxy;
import com.hp.webapp.tablerock.devkit.proxy.ProxyReturnValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * This class represents the HTTP Request that we send out.
 * It assembles the headers and request string from the data 
 * in the browser request or from the given parameters.
 */
public class HttpRequest implements IDevKitConstants 
{
	protected Device m_device;
	protected String m_url;							// Full URL
	
	// The headers which we send to the server, these will be 
	// created from the outgoing browser request
	protected HashMap		m_Headers;
	protected String		m_lastError;
	protected ProxyReturnValue m_response;
	protected HttpServletRequest m_request;
	protected String m_method;
	protected String m_protocol;
	
	// POST Data
	protected StringBuffer m_body;			// So we can append POST
	
	protected String m_devAddress;
	

	/**
	 * Client headers are copied before the body is read, so CONTENT-LENGTH is recomputed only when
	 * the client sent one.
	 */
	public HttpRequest(HttpServletRequest request) 
	{
		m_request = request;
	
		m_devAddress = "No device mentioned";
		
		// Initialize the request method & url from the instance variables
		setMethod(m_request.getMethod());
		setProtocol(m_request.getProtocol());

		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Set up the body ready for the POST Data
		m_body = new StringBuffer();
		
		// Add the headers from the connecting client request
		addHeaders();

		// Add the POST data if there is any
		processPOSTBody(); 
		
	}
	
	public HttpRequest(HttpServletRequest request, String poststring) 
	{
		m_request = request;
	
		m_devAddress = "No device mentioned";
		
		// Initialize the request method & url from the instance variables
		setMethod(m_request.getMethod());
		setProtocol(m_request.getProtocol());

		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Set up the body ready for the POST Data
		m_body = new StringBuffer();
		
		// Add the headers from the connecting client request
		addHeaders();

		// Add the POST data if there is any
      addPOSTBody(poststring); 
		
	}

	/**
	 * The first argument is the target URL. The map's pairs are sent as a form body.
	 */
	public HttpRequest(String url, Map parameters) 
	{
		m_url = url;
	
		m_devAddress = "No device mentioned";

		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Set up the body ready for the POST Data
		m_body = new StringBuffer();
		
		// Initialize the request method & url from the instance variables
		setMethod("POST");
		// The default headers include CONTENT-LENGTH "0", so they must be added before the body;
		// addPOSTBody only rewrites a length header that is already present.
		setProtocol("HTTP/1.1");
		
		// Add the default headers
		addHeaders(null);

		// Add the POST data if there is any
		addPOSTBody(parameters); 
		
	}

	public HttpRequest(Device device, Map parameters) 
	{
		m_device = device;

		// device must be non-null. The "address" element is used only to label debug output.
		m_devAddress = (String)m_device.getElement("address");

		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Set up the body ready for the POST Data
		m_body = new StringBuffer();
		
		// Initialize the request method & url from the instance variables
		setMethod("POST");
		setProtocol("HTTP/1.1");
		
		// Add the default headers
		addHeaders(null);

		// Add the POST data if there is any
		addPOSTBody(parameters); 
		
	}

	/**
	 * Like the servlet-only constructor, but debug output carries the device address.
	 */
	public HttpRequest(HttpServletRequest request, Device device) 
	{
		m_request = request;
		m_device = device;

		m_devAddress = (String)m_device.getElement("address");
	
		// Initialize the request method & url from the instance variables
		setMethod(m_request.getMethod());
		setProtocol(m_request.getProtocol());

		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Set up the body ready for the POST Data
		m_body = new StringBuffer();
		
		// Add the headers from the connecting client request
		addHeaders();

		// Add the POST data if there is any
		processPOSTBody(); 
		
	}

	/**
	 * GET-only: m_body is left null until doPost, so createRequest writes no body.
	 */
	public HttpRequest(String Url, Device device) 
	{
		m_url = Url;
		m_device = device;
		
		m_devAddress = (String)m_device.getElement("address");

		// Initialize the last error & response
		m_lastError = null;
		m_response = null;
		
		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Initialize the request method & url from the instance variables
		setMethod("GET");

		setProtocol("HTTP/1.1");
			
		// Add the default headers
		addHeaders(null);

		// Don't use POST by default
		
	}

	public HttpRequest(Device device) 
	{
		m_device = device;
		
		m_devAddress = (String)m_device.getElement("address");

		// Initialize the last error & response
		m_lastError = null;
		m_response = null;
		
		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Initialize the request method & url from the instance variables
		setMethod("GET");

		setProtocol("HTTP/1.1");
			
		// Add the default headers
		addHeaders(null);

		// Don't use POST by default
		
	}

	/**
	 * No device is set, so SendRequest passes a null device to the proxy.
	 */
	public HttpRequest() 
	{
		m_device = null;

		// Initialize the last error & response
		m_lastError = null;
		m_response = null;
		
		m_devAddress = "No device mentioned";

		// Get in a headers hashtable for processing
		m_Headers = new HashMap();
		
		// Initialize the request method & url from the instance variables
		setMethod("GET");

		setProtocol("HTTP/1.1");
			
		// Add the default headers
		addHeaders(null);

		// Don't use POST by default
		
	}

	/**
	 * The caller's headers are taken as a shallow copy, so later addHeader calls don't alter the
	 * caller's map. Keys keep their case, unlike addHeaders(Map), and no default headers are
	 * added.
	 */
	public HttpRequest(String url, Device device,HashMap headers) 
	{
		m_url = url;
		m_device = device;
		
		m_devAddress = (String)m_device.getElement("address");

		// Initialize the last error & response
		m_lastError = null;
		m_response = null;
		
		// Initialize the request method & url from the instance variables
		setMethod("GET");

		setProtocol("HTTP/1.1");
			
		m_Headers = (HashMap)headers.clone();
		
		
	}

	public void setAddress(String address) {m_devAddress = address;}
	public String getLastError() { return m_lastError; }
	protected void setLastError(String error){ m_lastError = error; }

	//
	//Add a set of headers, or the default headers if none are given
	//
	public void addHeaders(Map headers) 
	{
		// Keys are upper-cased so that a later put of the same name replaces the entry, whatever
		// case the caller used.
		if (headers != null)
		{
			Set keys = headers.keySet();
			for (Iterator i = keys.iterator(); i.hasNext(); ) 
			{
				String key = (String) i.next();
				String val = (String)headers.get(key);
				m_Headers.put(key.toUpperCase(), val);
			}
		}
		else
		{
			addHeader("HOST", "localhost:5225");

			addHeader("USER-AGENT", "hp Proxy/2.5");

			addHeader("CONTENT-LENGTH","0");
		}

	}

	//
	//Add a single header
	//
	public void addHeader(String key, String val) 
	{
		// The key is stored as given. Pass it upper-case to replace an existing header such as
		// "CONTENT-LENGTH".
		m_Headers.put(key,val);
		
	}

	//
	//Add headers from the connecting client
	//
	protected void addHeaders()
	{
		// Get all of the header names
		Enumeration headerNames = m_request.getHeaderNames();
		
		// Get all of the values for the current header name
		// and add it to our storage buffer
		while (headerNames.hasMoreElements()) 
		{
			// Repeated headers are merged into one line. For example, two Accept values "a" and
			// "b" become "a, b".
			String headername = (String)headerNames.nextElement();
			Enumeration headervalues = m_request.getHeaders(headername);
			if (headervalues != null) 
			{
				StringBuffer headervalue = new StringBuffer();
				int count = 0;
				while (headervalues.hasMoreElements()) 
				{
					if (count != 0) 
					{
						headervalue.append(", ");
					}
					headervalue.append((String)headervalues.nextElement());
					count++;
				}

				// The value is replaced, not dropped, so the server still receives a user-agent
				// header.
				if (headername.compareToIgnoreCase("user-agent") == 0)  // we do not allow the client to see info on the device
				{
					addHeader(headername.toUpperCase(),"hp Proxy/2.5");
				}
				else
				{
					addHeader(headername.toUpperCase(), headervalue.toString());
				}
			}
		}
	}

	protected void addPOSTBody(String p_buffer)
	{
		// Append the POST data as we have it, no processing required
		m_body.append(p_buffer);
		
		// The length counts UTF-8 bytes of the whole body so far, excluding the trailing CRLF
		// appended below. For example, "a=1&b=2" gives "7".
		if(m_Headers.containsKey("CONTENT-LENGTH"))
		{
			m_Headers.remove("CONTENT-LENGTH");
			try
			{
				m_Headers.put("CONTENT-LENGTH",
						Integer.toString(m_body.toString().getBytes("UTF-8").length));
			}
			catch(UnsupportedEncodingException e)
			{
				DebugOutput.println("-----> HttpRequest: ("+m_devAddress+") "+
					"addPOSTBody exception: "+e.getMessage(),1);
			}
		}
		
		// Add a \r\n to end the body string
		m_body.append("\r\n");
		
	}

	/**
	 * Pairs follow the map's iteration order and are joined by "&". Values are escaped, keys are
	 * not.
	 */
	protected void addPOSTBody(Map parameters)
	{
		String key, val;
		
		Iterator keys = parameters.keySet().iterator();
		while (keys.hasNext())
		{
			// Get the key & value
			key = (String)keys.next();
			val = testAndConvertSpecialCharacter((String)parameters.get(key));

			// Append the key and value to the string
			m_body.append(key);
			m_body.append("=");
			m_body.append(val);
			
			// Separate from the next pair
			if (keys.hasNext())
			{
				m_body.append("&");
			}
				
		}
		
		// Only an existing CONTENT-LENGTH is rewritten. The default headers from addHeaders(null)
		// provide one.
		if(m_Headers.containsKey("CONTENT-LENGTH"))
		{
			m_Headers.remove("CONTENT-LENGTH");
			try
			{
				m_Headers.put("CONTENT-LENGTH",
						Integer.toString(m_body.toString().getBytes("UTF-8").length));
			}
			catch(UnsupportedEncodingException e)
			{
				DebugOutput.println("-----> HttpRequest: ("+m_devAddress+") "+
					"addPostBody exception: "+e.getMessage(),1);
			}
		}
		
		// Add a \r\n to end the body string
		m_body.append("\r\n");
		
	}

	protected void processPOSTBody()
	{
		boolean firstinstance = true;
		String key, val;
		
		// The form body is rebuilt from the parsed parameters, so non-POST requests get no body at
		// all. A method that setMethod rejects leaves m_method null and gets no body either.
		if ("POST".equals(m_method))
		{
			Enumeration parameters = m_request.getParameterNames();
			while (parameters.hasMoreElements())
			{
				// Get the key & value
				key = (String)parameters.nextElement();
				val = testAndConvertSpecialCharacter(m_request.getParameter(key));

				// Create the key/value pair as it would appear in the query string.
				// We append it to the body only if it doesn't exist in the query string
				String t_val = key + "=" + val;
				String t_query = m_request.getQueryString();
				// The escaped pair is looked up as a whole pair of the raw query string. Parameters
				// already carried in the URL are not sent a second time.
				if (t_query == null || ("&" + t_query + "&").indexOf("&" + t_val + "&") == -1)
				{
					if (!firstinstance)
					{
						t_val = "&" + t_val;
					}

					m_body.append(t_val);

					// The next appended pair will not be the first
					firstinstance = false;
				}
			}
			
			if(m_Headers.containsKey("CONTENT-LENGTH"))
			{
				m_Headers.remove("CONTENT-LENGTH");
				try
				{
					m_Headers.put("CONTENT-LENGTH",
							Integer.toString(m_body.toString().getBytes("UTF-8").length));
				}
				catch(UnsupportedEncodingException e)
				{
					DebugOutput.println("-----> HttpRequest: ("+m_devAddress+") "+
						"processPostBody exception: "+e.getMessage(),1);
				}
			}
			
			// Add a \r\n to end the body string
			m_body.append("\r\n");
		}
		
	}
	
	/**
	 * ret_val must not be null. "%" is replaced first so the "%" added by later replacements isn't
	 * escaped again. For example, "a b" becomes "a%20b", not "a%2520b".
	 */
	private String testAndConvertSpecialCharacter(String ret_val)
	{
		if (ret_val.indexOf("%") != -1)
		{
			ret_val = convertSpecialCharacter(ret_val, '%', "%25");
		}
			
		if (ret_val.indexOf(" ") != -1)
		{
			ret_val = convertSpecialCharacter(ret_val, ' ', "%20");
		}
			
		if (ret_val.indexOf("<") != -1)
		{
			ret_val = convertSpecialCharacter(ret_val, '<', "%3C");
		}
			
		if (ret_val.indexOf("&") != -1)
		{
			ret_val = convertSpecialCharacter(ret_val, '&', "%26");
		}

		if (ret_val.indexOf("+") != -1)
		{
			ret_val = convertSpecialCharacter(ret_val, '+', "%2B");
		}
		
		if (ret_val.indexOf("\"") != -1)
		{
			ret_val = convertSpecialCharacter(ret_val, '"', "%22");
		}
		
		return ret_val;
		
	}
	
	/**
	 * Replaces every occurrence of sChar. For example, ("x&y&z", '&', "%26") gives "x%26y%26z".
	 */
	private String convertSpecialCharacter(String source, char sChar, String replacement)
	{
		StringBuffer buffer = new StringBuffer();
			
		int length = source.length();
		char [] buff = new char[length];
			
		source.getChars(0,length,buff,0);
			
		for (int i=0; i!=length; i++)
		{
			if (buff[i] == sChar)
			{
				buffer.append(replacement);
			}
			else
			{
				buffer.append(buff[i]);
			}
		}
			
		return buffer.toString();

	}
		
	//
	//Create the request string
	//
	public String createRequest(String Url)
	{
		// A non-null Url replaces m_url for later calls. With neither one set, the request goes to
		// "/".
		String request = "/";
		StringBuffer requestHeadersStr = new StringBuffer();

		// If Url is null, use the current Url
		if (Url == null)
		{
			// If there's no class-global Url, fall back to the root
			if (m_url == null)
			{
				m_url = request;
			}
		}
		else
		{
			m_url = Url;
		}
			
		// Now we definitely have a Url to hit.
		// let's assemble our request.
			
		// Assemble the first line (GET Url HTTP/1)
		requestHeadersStr.append(getMethod()).append(" ").append(m_url).append(" ").append(getProtocol()).append("\r\n");
		
		// Now all the headers (foo:bar)
		Set keys = m_Headers.keySet();
		// Header order follows HashMap iteration and is not fixed. Each line is written as
		// "KEY:value" with no space.
		for (Iterator i = keys.iterator(); i.hasNext(); ) 
		{
			String key = (String) i.next();
			requestHeadersStr.append(key).append(":");
			requestHeadersStr.append((String)m_Headers.get(key));
			requestHeadersStr.append("\r\n");
		}
		
		// Ensure all POSTs are terminated correctly, and now, the body
		// for those people using POST method
		requestHeadersStr.append("\r\n");
		
		// Add the posted data in the body
		if (m_body != null)
		{
			// The blank line appended above separates the headers from this body.
			requestHeadersStr.append(m_body);
		}
			
		// At this point, requestHeaderStr is ready to get sent out the door
		DebugOutput.println("-----> HttpRequest: ("+m_devAddress+") "+"Request headers begin" +
				"\r\n=============================================\r\n" +requestHeadersStr.toString() +
				"Request headers end" +"\r\n=============================================\r\n",3);

		return requestHeadersStr.toString();
	
	}

	/**
	 * Only GET, POST and HEAD are accepted. Anything else returns false and leaves m_method
	 * unchanged.
	 */
	public boolean setMethod(String method)
	{
		if (method.equals("GET") || method.equals("POST") || method.equals("HEAD"))
		{
			m_method = method;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only HTTP/1.0 and HTTP/1.1 are accepted. Otherwise the current protocol is kept and false is
	 * returned.
	 */
	public boolean setProtocol(String protocol)
	{
		if (protocol.equals("HTTP/1.0") || protocol.equals("HTTP/1.1"))
		{
			m_protocol = protocol;
			return true;
		}
		
		return false;
	}
	
	public String getMethod(){ return m_method;}
	public String getProtocol(){ return m_protocol;}
	
	public boolean doGet() 
	{
		boolean bRet = false;
			
		// This sets the field directly and does not go through setMethod.
		m_method = "GET";
		String request = createRequest(m_url);
		
		DebugOutput.println("-----> HttpRequest: ("+m_devAddress+") "+"doGet(): '" + request +"'", 3);
		bRet = SendRequest(request);

		return bRet;
		
	}

	/**
	 * body is appended after whatever is already in m_body, followed by CRLF. A non-empty body
	 * recomputes CONTENT-LENGTH as addPOSTBody does.
	 */
	public boolean doPost(String body) 
	{
		boolean bRet = false;

		
		m_method = "POST";
		if (m_body == null)
		{
			m_body = new StringBuffer();
		}
		if (body.length() == 0)
		{
			m_body.append("\r\n");
		}
		else
		{
			addPOSTBody(body);
		}
		
		String request = createRequest(m_url);

		DebugOutput.println("-----> HttpRequest: ("+m_devAddress+") "+"doPost(): '" + request +"'", 3);
		bRet = SendRequest(request);

		return bRet;
		
	}

	//Return the response content as a stream
	public InputStream getResponseStream()
	{
		// Valid only after SendRequest has stored a response.
		return new ByteArrayInputStream(m_response.getDeviceContent());
	}

	public byte[] getResponse()
	{	
		return m_response.getDeviceContent();
	}
	
	public boolean SendRequest(String request)
	{
		boolean bRet = false;

		// Send the request through the proxy
		Proxy proxy = new Proxy();
		// A new Proxy is used for each send, and m_response is always replaced, even on failure.
		m_response = proxy.startProcessing(m_device, request);
		
		ErrorCodesFromProxy error = m_response.getErrorCode();
		if (error == ErrorCodesFromProxy.errOK)
		{
			bRet = true;
		}
		else
		{
			DebugOutput.println("-----> HttpRequest: ("+m_devAddress+") "+"SendRequest(): Error in proxy: " + error.toString(), 3);
			// The last error is set only on failure. A later successful send does not clear it.
			setLastError(error.toString());
		}

		return bRet;
	}

}
