// Stand-in for the ksoap2-android library (org.ksoap2.serialization): writes the request object
// into the SOAP body and reads back the result (the first child of the response element).
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: parameters are written in the method's namespace, without type attributes. */
    public boolean dotNet;

    private Object bodyOut;
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result value: text for a simple result, a SoapObject for a complex one, null when absent. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject) {
            SoapObject response = (SoapObject) bodyIn;
            return response.properties.isEmpty() ? null : response.properties.get(0).getValue();
        }
        return null;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject request = (SoapObject) bodyOut;
        String ns = request.namespace == null ? "" : request.namespace;
        writer.setPrefix("", ns);
        writer.startTag(ns, request.name);
        for (PropertyInfo p : request.properties) {
            String pns = dotNet ? ns : "";
            writer.startTag(pns, p.getName());
            if (p.getValue() == null) {
                writer.attribute(XSI, "nil", "true");
            } else {
                writer.text(String.valueOf(p.getValue()));
            }
            writer.endTag(pns, p.getName());
        }
        writer.endTag(ns, request.name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            bodyIn = null;
            return;
        }
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            bodyIn = readFault(parser);
            return;
        }
        bodyIn = readElement(parser);
    }

    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = "", text = "";
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if ("faultcode".equals(tag)) {
                code = parser.nextText();
            } else if ("faultstring".equals(tag)) {
                text = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return new SoapFault(code, text);
    }

    /** Reads the element at the parser: its text when it has text only, else a SoapObject. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        while (true) {
            int ev = parser.next();
            if (ev == XmlPullParser.START_TAG) {
                if (object == null) object = new SoapObject(parser.getNamespace(), "anyType");
                String child = parser.getName();
                PropertyInfo p = new PropertyInfo();
                p.setName(child);
                p.setValue(readElement(parser));
                object.addProperty(p);
            } else if (ev == XmlPullParser.TEXT || ev == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                break;
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        if (object != null) return object;
        if (nil) return null;
        // an empty element reads as an empty complex value, printed "anyType{}"
        return text.length() == 0 ? new SoapObject(null, "anyType") : text.toString();
    }
}
