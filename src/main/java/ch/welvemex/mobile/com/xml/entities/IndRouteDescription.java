/*
 * Message carrying Route objects, each inside a RouteDescription element in list order. readFrom
 * builds a new list and reads each element with Route.readFrom.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class IndRouteDescription extends BaseXmlMessage
{
	private List routes;
	
	public IndRouteDescription(List<Route> aEntries)
	{
	    super();
		routes = aEntries;
	}
	
	public void writeTo(XmlWriter aWriter) throws MessageTooLargeException
	{
		// Indexed access matches the ArrayList that readFrom and the no-argument constructor
		// create; a list passed to the other constructor must be non-null.
		for (int i = 0; i < routes.size(); i++)
		{
			Route entry = (Route) routes.get(i);
			aWriter.startElement("RouteDescription");
			entry.writeTo(aWriter);
			aWriter.endElement("RouteDescription");
		}
	}

	public void readFrom(XmlNavigator aNavigator) throws XmlException
	{
	    /*
	     * Start with a new list so that reading again does not
	     * duplicate routes.
	     */
	    routes = new ArrayList();
		aNavigator.forEachChild("RouteDescription", new XmlNavigator.NodeAction()
		{
			public void apply(XmlNavigator aNavigator) throws XmlException
			{
			    Route route = new Route();
			    route.readFrom(aNavigator);
			    routes.add(route);
			}
		});
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.IND_ROUTE_DESCRIPTION;
	}

	public List getRoutes()
	{
		return routes;
	}

    public IndRouteDescription()
    {
        super();
        // An empty list makes writeTo emit nothing instead of failing before any read.
        routes = new ArrayList();
    }
}
