// Stand-in for the CarsWeatherService SOAP service, answering from a data file read at each request.
package service;

import com.sun.net.httpserver.HttpServer;

import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class CarsWeatherService
{
	public static HttpServer start(int port, Path data) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange ->
		{
			int status = 200;
			String body;
			try (Reader reader = Files.newBufferedReader(data))
			{
				Properties values = new Properties();
				values.load(reader);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element request = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
				String operation = request.getLocalName();
				body = "<" + operation + "Response xmlns=\"" + request.getNamespaceURI() + "\"><" + operation + "Result>" + answer(operation, request, values)
					+ "</" + operation + "Result></" + operation + "Response>";
			}
			catch (Exception e)
			{
				status = 500;
				body = "<soap:Fault><faultcode>soap:Client</faultcode>" + element("faultstring", e.getMessage()) + "</soap:Fault>";
			}
			byte[] bytes = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String answer(String operation, Element request, Properties data)
	{
		if (operation.equals("GetVersion"))
			return element("Version", data.getProperty("version")) + element("Url", data.getProperty("url"));
		String city = parameter(request, "city");
		String[] values = data.getProperty(city.trim().toLowerCase(Locale.ROOT), "").split(" ");
		if (values.length < 13)
			throw new IllegalArgumentException("Unknown city " + city);
		boolean fahrenheit = parameter(request, "degrees").equals("F");
		Locale language = Locale.forLanguageTag(parameter(request, "language"));
		LocalDate today = LocalDate.now();
		String result = element("City", city) + element("Temperature", degrees(values[0], fahrenheit));
		for (int day = 0; day < 4; day++)
			result += "<Day>" + element("Name", today.plusDays(day).getDayOfWeek().getDisplayName(TextStyle.FULL, language))
				+ element("Icon", values[3 * day + 1]) + element("High", degrees(values[3 * day + 2], fahrenheit)) + element("Low", degrees(values[3 * day + 3], fahrenheit)) + "</Day>";
		return result;
	}

	private static String degrees(String celsius, boolean fahrenheit)
	{
		return fahrenheit ? "" + Math.round(Integer.parseInt(celsius) * 1.8 + 32) : celsius;
	}

	private static String parameter(Element request, String name)
	{
		return request.getElementsByTagNameNS("*", name).item(0).getTextContent();
	}

	private static String element(String name, String text)
	{
		return "<" + name + ">" + String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}
}
