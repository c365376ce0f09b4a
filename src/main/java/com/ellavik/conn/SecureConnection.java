package com.ellavik.conn;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.exception.LmException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;

/**
 * 
 * This class sends a request via SSL and receives the response.
 * 
 */
public class SecureConnection {

	private HttpsConnection connection;

	private Vector parameters;

	private Hashtable headers;

	private String url;

	public static final String AMPERSAND = "&";

	private int status = 0;

	private OutputStream outputStream;

	private InputStream inputStream;

	private int responseCode = -1;

	/**
	 * Constructor; the device parameter string is appended to the url.
	 * 
	 * @param url
	 */
	public SecureConnection(String url) {
		parameters = new Vector(10);
		headers = new Hashtable(5);
		DeviceCapabilityIntf deviceCapabilityDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();
		url = new StringBuffer().append(url).append(
				deviceCapabilityDetector.getParamString()).toString();
		this.url = url;
	}

	/**
	 * Close connection if open for the connection.
	 * 
	 * @param threadRelease
	 */
	public void releaseConn(boolean threadRelease) {
		try {
			if (outputStream != null)
				outputStream.close();
		} catch (IOException ioe) {
		}

		try {
			if (inputStream != null)
				inputStream.close();
		} catch (IOException ex) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (IOException ioe) {
		}
	}

	/**
	 * Sets the parameters to be submitted.
	 * 
	 * @param name
	 * @param value
	 */
	public void setParameter(String name, String value) {
		parameters.addElement(new StringBuffer().append(name).append("=")
				.append(urlEncode(value == null ? "" : value)).toString());
	}

	/**
	 * Sets the headers to be submitted.
	 * 
	 * @param name
	 * @param value
	 */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * @return the responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Do the actual connection
	 * 
	 */
	public byte[] doConnect() {
		byte[] response = null;
		try {
			connection = (HttpsConnection) Connector.open(url);
			try {
				StringBuffer sb = new StringBuffer();
				Enumeration values = parameters.elements();

				while (values.hasMoreElements()) {
					sb.append((String) values.nextElement()).append(
							AMPERSAND);
				}

				if (sb.length() > 1)
					sb.deleteCharAt(sb.length() - 1);

				byte[] contentBytes = sb.toString().getBytes();

				connection.setRequestMethod(HttpsConnection.POST);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-length", String
						.valueOf(contentBytes.length));
				String key;
				for (Enumeration keys = headers.keys(); keys
						.hasMoreElements();) {
					key = (String) keys.nextElement();
					connection.setRequestProperty(key, (String) headers
							.get(key));
				}

				outputStream = connection.openDataOutputStream();

				if (connection != null) {
					outputStream.write(contentBytes);
					DeviceCapabilityIntf deviceCapabilityDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();
					if (deviceCapabilityDetector.isFlushReq()) {
						outputStream.flush();
					}
				}

			} catch (ConnectionNotFoundException cnfe) {
				status = 1;
				throw cnfe;
			} catch (SecurityException se) {
				status = 1;
				throw se;
			} catch (Exception e) {
				throw e;
			}

			if (status == 0) {
				responseCode = connection.getResponseCode();
				if (responseCode == HttpsConnection.HTTP_OK)
					response = readResponse();
			}

		} catch (SecurityException se) {
			status = 1;
		}

		catch (Exception e) {
			status = 2;
		} finally {
			releaseConn(false);
		}
		return response;
	}

	/**
	 * 
	 * Get the status of the operation.
	 * 
	 * @return byte
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Read the whole http response body.
	 */
	private byte[] readResponse() {
		byte[] response = null;

		try {
			inputStream = connection.openInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] readBuffer = new byte[256];
			int len = inputStream.read(readBuffer);
			while (len != -1) {
				baos.write(readBuffer, 0, len);
				len = inputStream.read(readBuffer);
			}
			response = baos.toByteArray();
		} catch (LmException lme) {
			throw lme;
		} catch (Exception e) {
			throw new LmException(e.getMessage());
		} finally {
			ConnUtility connUtility = new ConnUtility();
			connUtility.closeInputStream(inputStream);
			inputStream = null;
		}

		return response;
	}

	/**
	 * Percent-encodes every character that is neither alphanumeric nor in the
	 * set of unreserved marks: as its one byte up to 0xFF, else as its UTF-8 bytes.
	 */
	private static String urlEncode(String s) {
		String unreservedMarks = "-_.!~*'()\"";
		char c;
		StringBuffer encoded = new StringBuffer();
		int length = s.length();

		for (int i = 0; i < length; i++) {
			if (((c = s.charAt(i)) >= '0' && c <= '9')
					|| (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				encoded.append(c);
			} else if (unreservedMarks.indexOf(c) >= 0) {
				encoded.append(c);
			} else {
				// One byte up to 0xFF; beyond it the UTF-8 bytes, a surrogate pair as one character.
				int end = i + (c >= 0xD800 && c < 0xDC00 && i + 1 < length ? 2 : 1);
				byte[] bytes = c > 0xFF ? utf8(s.substring(i, end)) : new byte[] { (byte) c };
				i = end - 1;
				for (int j = 0; j < bytes.length; j++) {
					encoded.append('%');
					encoded.append(toHexChar((bytes[j] & 0xF0) >> 4));
					encoded.append(toHexChar(bytes[j] & 0x0F));
				}
			}
		}

		return encoded.toString();
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Upper-case hex digit for a value 0-15.
	 */
	private static char toHexChar(int i) {
		if (i < 10)
			return (char) (0x30 + i);
		return (char) (0x41 + (i - 10));
	}

}
