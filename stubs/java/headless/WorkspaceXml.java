/*
 * Part of the stand-ins: reads and writes the XML files of workspace projects (facet metadata,
 * component file, WebLogic descriptors) for the stand-ins of OEPE and WTP componentcore.
 */
package headless;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkspaceXml {

	public static Document read(IFile file) throws CoreException {
		InputStream in = file.getContents(true);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "headless", 0, "Cannot read " + file, e));
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void write(Document document, IFile file) throws CoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "headless", 0, "Cannot write " + file, e));
		}
		file.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, null);
	}

	/**
	 * Returns the text of the first child element of that name, or null.
	 */
	public static String childText(Element element, String name) {
		NodeList children = element.getElementsByTagName(name);
		return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
	}
}
