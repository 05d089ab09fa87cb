/*
 * Reads the return code from a parsed reply and trims the document in place so that its root
 * becomes the ReturnValue element, ready for binding. The style decides where Code and ReturnValue
 * are looked for: among the root's children (BARE) or among the children of the root's first child
 * (WRAPPED).
 */
package soap.xml.binding;

import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReturnCodeParser {
	
	public static ReturnCode extractReturnCode(Document doc, SoapStyle style) {
		// Stays Error when no Code element is found.
		ReturnCode rc = ReturnCode.Error;
		NodeList nodeList = doc.getChildNodes();
		Node firstChild = nodeList.item(0);
		Node realBody = null;

		switch (style) {
		case BARE:
			NodeList bodyNodes = nodeList.item(0).getChildNodes();

			for (int i = 0; i < bodyNodes.getLength(); i++) {
				// Names are compared whole and ignoring case, so a prefixed name such as
				// ns:ReturnValue does not match here.
				if (bodyNodes.item(i).getNodeName()
						.equalsIgnoreCase("ReturnValue")) {
					realBody = bodyNodes.item(i);
				} else if (bodyNodes.item(i).getNodeName()
						.equalsIgnoreCase("Code")) {
					String strValue = bodyNodes.item(i).getFirstChild()
							.getNodeValue();
					rc = ReturnCode.valueOf(strValue);
				}
			}

			NamedNodeMap attrs = firstChild.getAttributes();
			if (realBody != null) {
				// The old root's attributes, such as namespace declarations, are copied onto the
				// new root so that its prefixes still resolve. For example, <Resp
				// xmlns:a=".."><Code>Ok</Code><ReturnValue>..</ReturnValue></Resp> becomes
				// <ReturnValue xmlns:a="..">..</ReturnValue>, and Ok is returned.
				doc.replaceChild(realBody, firstChild);
				Element root = doc.getDocumentElement();
				for (int i = 0, len = attrs.getLength(); i < len; i++) {
					Node item = attrs.item(i);
					root.setAttribute(item.getNodeName(), item.getNodeValue());
				}
			}
			break;
		case WRAPPED:
			bodyNodes = nodeList.item(0).getChildNodes().item(0).getChildNodes();
			
			Node returnValue = null;
			for (int i = 0; i < bodyNodes.getLength(); i++) {
				if (bodyNodes.item(i).getNodeName()
						.contains("ReturnValue")) {
					returnValue = bodyNodes.item(i);
				} else if (bodyNodes.item(i).getNodeName()
						.contains("Code")) {
					String strValue = bodyNodes.item(i).getFirstChild()
							.getNodeValue();
					rc = ReturnCode.valueOf(strValue);
				}
			}

			attrs = firstChild.getAttributes();
			NamedNodeMap childAttr = firstChild.getFirstChild().getAttributes();
			if (returnValue != null) {
				// It is renamed to a plain ReturnValue with no namespace, so the binder sees one
				// fixed name whatever prefix the reply used.
				doc.renameNode(returnValue, null, "ReturnValue");
				doc.replaceChild(returnValue, firstChild);
			}
			// This runs whether or not a value was found. The old root's attributes and then its
			// first child's attributes are set on the current root, so the child's value wins when
			// both have the same name.
			Element root = doc.getDocumentElement();
			for (int i = 0, len = attrs.getLength(); i < len; i++) {
				Node item = attrs.item(i);
				root.setAttribute(item.getNodeName(), item.getNodeValue());
			}
			
			for (int i = 0, len = childAttr.getLength(); i < len; i++) {
				Node item = childAttr.item(i);
				root.setAttribute(item.getNodeName(), item.getNodeValue());
			}
			break;
		}

		return rc;
	}
}
