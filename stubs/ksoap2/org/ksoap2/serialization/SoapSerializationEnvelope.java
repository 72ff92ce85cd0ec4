// Stand-in for ksoap2 (no registry serves it): the members that the app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	/**
	 * Never read in this stub; in ksoap2 it changes how the request is encoded for .NET services.
	 */
	public boolean dotNet;

	/**
	 * The version is ignored in this stub, while ksoap2 keeps it to choose the envelope namespace.
	 */
	public SoapSerializationEnvelope(int version)
	{
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}

	public String write()
	{
		SoapObject request = (SoapObject) bodyOut;
		String xml = "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><" + request.name + " xmlns=\"" + request.namespace + "\">";
		for (int i = 0; i < request.names.size(); i++)
			xml += "<" + request.names.get(i) + ">" + String.valueOf(request.values.get(i)).replace("&", "&amp;").replace("<", "&lt;") + "</" + request.names.get(i) + ">";
		return xml + "</" + request.name + "></soap:Body></soap:Envelope>";
	}

	public void parse(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		Element answer = (Element) body.getElementsByTagName("*").item(0);
		if (answer.getLocalName().equals("Fault"))
			throw new IOException(answer.getElementsByTagName("faultstring").item(0).getTextContent());
		bodyIn = read(answer);
	}

	private static SoapObject read(Element element)
	{
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				object.addProperty(child.getLocalName(), ((Element) child).getElementsByTagName("*").getLength() > 0 ? read((Element) child) : child.getTextContent());
		return object;
	}
}
