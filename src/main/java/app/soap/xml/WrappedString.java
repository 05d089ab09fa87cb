/*
 * Simple XML mapping of one string as a child element; the root and the element share the
 * serialization-arrays namespace, and the root uses prefix b.
 */
package app.soap.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(
		reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays",
		prefix = "b")
@Root
public class WrappedString {

	@Element
	@Namespace(
			reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
	private String string;

}
