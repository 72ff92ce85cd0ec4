// Stand-in for ksoap2 (no registry serves it): the members that the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<>();
	final List<Object> values = new ArrayList<>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value)
	{
		names.add(name);
		values.add(value);
	}

	public Object getProperty(int index)
	{
		return values.get(index);
	}
}
