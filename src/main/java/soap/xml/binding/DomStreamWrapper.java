package soap.xml.binding;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Turns a DOM back into the stream form used by the superclass read.
 */
public class DomStreamWrapper {

	public static HttpInputMessage wrapDocument(HttpHeaders headers, Document doc)
			throws TransformerException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(output);
		Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.transform(source, result);
		
		// The bytes are wrapped once, so getBody() returns the same stream each time and it can only be
		// read once.
		final InputStream content = new ByteArrayInputStream(output.toByteArray());
		return new HttpInputMessage() {
			
			@Override
			public HttpHeaders getHeaders() {
				return headers;
			}
			
			@Override
			public InputStream getBody() {
				// return the input stream from the given xml
				return content;
			}
		};
	}
}
