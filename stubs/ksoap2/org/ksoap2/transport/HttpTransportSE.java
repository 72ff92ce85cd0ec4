// Stand-in for ksoap2 (no registry serves it): the members that the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE
{
	private final String url;

	public HttpTransportSE(String url)
	{
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception
	{
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		// This stub sets no timeout, while ksoap2 applies a default timeout.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(soap.write().getBytes(StandardCharsets.UTF_8));
		}
		int code = connection.getResponseCode();
		soap.parse(code < 400 ? connection.getInputStream() : connection.getErrorStream());
		if (code >= 400)
			throw new IOException("HTTP " + code);
	}
}
