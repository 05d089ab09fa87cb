/*
 * Converts between HTTP bodies and Java objects for SOAP-style XML using the Simple XML framework.
 * On read, the body is parsed to a DOM, ReturnCodeParser takes the code and cuts the document down
 * to the payload, and the reshaped DOM is turned back into a stream for the superclass to bind to
 * valueType. Both code and value are returned in an NCheckServiceObject. On write, the value is
 * serialized into a DOM, its root and children are renamed according to the style, and the result
 * is written out. The parser, serializer and transformer are static and shared by every instance.
 */
package soap.xml.binding;

import com.pelnenor.ncheck_personal.dataService.bo.util.NCheckServiceObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;

import app.soap.xml.EmptyWrapper;
import app.soap.xml.WrappedList;
import app.soap.xml.WrappedString;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SoapBinding extends SimpleXmlHttpMessageConverter {

	/**
	 * These are created by the first constructor call and reused after that. documentBuilder or
	 * transformer stays null if its factory could not be configured.
	 */
	private static Persister serializer;
	private static DocumentBuilder documentBuilder;
	private static Transformer transformer;

	/**
	 * This type is used for binding instead of the class that the framework passes to
	 * readInternal.
	 */
	private Class<?> valueType;
	private String wrapperName;
	/**
	 * These names are applied in order to the element children of the root when a message is
	 * written.
	 */
	private List<String> childNames;
	private SoapStyle style;
	/**
	 * The style used to read replies, set separately from the style used to write requests.
	 */
	private SoapStyle parseStyle;
	private String wrapperNamespace;
	private NCheckServiceObject<Object> result;
	
	private SoapBinding() {
		if (serializer == null) {
			serializer = new Persister();
		}

		if (documentBuilder == null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// SOAP messages carry no DTD; refuse one where the parser supports it
				try {
					// If the parser does not know this feature, the fallback only turns off entity
					// expansion.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					factory.setExpandEntityReferences(false);
				}
				documentBuilder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}

		if (transformer == null) {
			try {
				transformer = TransformerFactory.newInstance().newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			}
		}
	}

	public SoapBinding(Class<?> valueType) {
		// Both styles are BARE and there are no wrapper names, so writes go through the superclass
		// unless the value is a WrappedString.
		this(valueType, SoapStyle.BARE, SoapStyle.BARE, null, null, null);
	}
	
	public SoapBinding(Class<?> valueType, SoapStyle style, SoapStyle parseStyle, String wrapperName,
			List<String> childNames, String wrapperNamespace) {
		this();
		setValueType(valueType);
		this.wrapperName = wrapperName;
		this.childNames = childNames;
		this.style = style;
		this.parseStyle = parseStyle;
		this.wrapperNamespace = wrapperNamespace;
		
		// Each read starts a new result, so no code or value of an earlier read is carried over.
		result = new NCheckServiceObject<Object>();
	}

	/**
	 * The value goes through Persister to bytes, which are decoded with the platform default
	 * charset and parsed. Any exception is printed and null is returned.
	 */
	private Document toDocument(Object body) {
		Document doc = null;
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			serializer.write(body, outputStream);
			String xmlStr = new String(outputStream.toByteArray());
			InputSource is = new InputSource(new StringReader(xmlStr));
			doc = documentBuilder.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}

	/**
	 * Only element nodes use up a name; text nodes such as whitespace are skipped. For example,
	 * children [text, <a>, text, <b>] with names [x, y] become <x> and <y>. The list needs at
	 * least as many names as there are elements, and each renamed element gets no namespace.
	 */
	private void renameChildren(NodeList nodeList, List<String> childNames,
			Document doc) {
		int nodeIndex = 0;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node n = nodeList.item(i);
			switch (n.getNodeType()) {
			case Node.ELEMENT_NODE:
				doc.renameNode(n, null, childNames.get(nodeIndex));
				nodeIndex++;
				break;
			}
		}
	}

	/**
	 * Writes an indented UTF-8 copy to standard output for logging. Errors are printed, not
	 * thrown.
	 */
	public static void printDocument(Document doc) {
		try {
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			Writer out = new StringWriter();
			tf.transform(new DOMSource(doc), new StreamResult(out));
			System.out.println(out.toString());
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	private void writeDocument(Document doc, HttpOutputMessage outputMessage) {
		DOMSource source = new DOMSource(doc);
		try {
			StreamResult streamResult = new StreamResult(outputMessage.getBody());
			// The shared transformer writes without indentation, and the indented copy goes only
			// to the log.
			transformer.transform(source, streamResult);
			printDocument(doc);
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new HttpMessageNotWritableException("Could not write the request body", e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpMessageNotWritableException("Could not write the request body", e);
		}
	}
	
	@Override
	protected Object readInternal(Class<?> valueType, HttpInputMessage input) throws IOException {
		Document doc;
		// A new result per read: a reply that fails before its code is read reports Error, and no
		// read returns the value of an earlier one.
		result = new NCheckServiceObject<Object>();
		try {
			doc = documentBuilder.parse(input.getBody());
			printDocument(doc);
			
			// This also rewrites doc in place, leaving the payload as the root.
			result.setCode(ReturnCodeParser.extractReturnCode(doc, parseStyle));
			
			// The body is bound only on Ok and when a real value type is expected.
			if (result.getCode() == ReturnCode.Ok && !this.valueType.equals(EmptyWrapper.class)) {
				// The trimmed DOM is serialized again because the superclass reads only from a
				// stream.
				HttpInputMessage wrapped = DomStreamWrapper.wrapDocument(input.getHeaders(), doc);
				result.setValue(super.readInternal(this.valueType, wrapped));
			}
		} catch (HttpMessageNotReadableException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e){
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void writeInternal(Object value, HttpOutputMessage out) throws IOException {
		Document doc;
		Node firstNode;
		switch (style) {
		case WRAPPED:
			doc = toDocument(value);
			firstNode = doc.getFirstChild();
			// The root takes wrapperName in wrapperNamespace, and its element children take
			// childNames in order.
			doc.renameNode(firstNode, wrapperNamespace, wrapperName);
			renameChildren(firstNode.getChildNodes(), childNames, doc);
			writeDocument(doc, out);
			break;
		case BARE:
			if (value instanceof WrappedString) {
				// Send the value as a bare serialization string element
				doc = toDocument(value);
				firstNode = doc.getFirstChild();
				doc.renameNode(firstNode,
						"http://schemas.microsoft.com/2003/10/Serialization/",
						"string");

				NodeList nodes = firstNode.getChildNodes();
				// The text is taken from the first child of the second child node. The first child
				// node is removed, then setTextContent replaces whatever children remain with that
				// text, leaving <string>value</string>.
				Node valueNode = nodes.item(1).getFirstChild();
				String strValue = valueNode.getNodeValue();
				firstNode.removeChild(nodes.item(0));
				firstNode.setTextContent(strValue);

				writeDocument(doc, out);
			} else if (value instanceof WrappedList) {
				doc = toDocument(value);
				firstNode = doc.getFirstChild();
				doc.renameNode(firstNode, wrapperNamespace, wrapperName);
				renameChildren(firstNode.getChildNodes(), childNames, doc);
				writeDocument(doc, out);
			} else {
				// Any other value is serialized by the superclass without renaming.
				super.writeInternal(value, out);
			}
			break;
		}
	}

	/**
	 * Sets the type that replies are bound to in readInternal.
	 */
	public void setValueType(Class<?> valueType) {
		this.valueType = valueType;
	}

}
