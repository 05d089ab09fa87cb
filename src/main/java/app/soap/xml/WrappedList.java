/*
 * Simple XML mapping of a list under a WrappedStringObject root that declares the
 * serialization-arrays namespace.
 */
package app.soap.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
		@Namespace(
				reference = "http://schemas.microsoft.com/2003/10/Serialization/Arrays")
})
@Root(name = "WrappedStringObject")
public class WrappedList {

	// Inline: items become direct children of the root, with no enclosing element.
	@ElementList(inline = true, name = "WrappedElementList", type = Object.class)
	private List<?> list;

}
