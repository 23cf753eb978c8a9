/*
 * Finds elements by slash-separated tag paths, reads their text, parses XML from files, paths or
 * streams, and writes DOM documents back out. Writing goes through Android's XmlSerializer:
 * writeDocument or toXmlString starts a UTF-8 document and hands the root element to writeNode,
 * which recurses over children. Most failures are logged and turned into null or a no-op, while
 * toXmlString rethrows as RuntimeException. unescapeEntities is a separate in-place decoder for
 * five named entities.
 */
package com.tormelin.bookread.cache;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {

    /**
     * Each path segment selects the first direct child element with that exact tag name; the last
     * segment's match is returned. For example, "book/title" returns the first title under the
     * first book. A path with a leading "/" yields an empty first segment that no tag matches, so
     * the result is null.
     */
    public static Element findElement(Element root, String tagPath) {
        if (root == null) {
            return null;
        }
        String[] tagTree = tagPath.split("/");
        Element parent = root;
        for (int i = 0; i < tagTree.length; i++) {
            String tag = tagTree[i];
            NodeList children = parent.getChildNodes();
            int length = children.getLength();
            // 没有匹配的子元素时保持为 null
            parent = null;
            // parent is set to each element child in turn and reset to null when its tag differs,
            // so after the loop it is non-null only when a match caused the break.
            for (int j = 0; j < length; j++) {
                Node child = children.item(j);
                if (child instanceof Element) {
                    parent = (Element) child;
                    if (parent.getTagName().equals(tag)) {
                        if (i == tagTree.length - 1) {
                            return parent;
                        }
                        break;
                    }
                    parent = null;
                }

            }
            if (parent == null) {
                return null;
            }
        }

        return null;
    }

    /**
     * Intermediate segments descend into the first matching child only, while the last segment
     * collects every matching child of that one parent. It never returns null: an empty list
     * covers a null root or a missing path.
     */
    public static List<Element> findElements(Element root, String tagPath) {
        List<Element> elements = new ArrayList<Element>();
        if (root == null) {
            return elements;
        }
        String[] tagTree = tagPath.split("/");
        Element parent = root;
        for (int i = 0; i < tagTree.length; i++) {
            String tag = tagTree[i];
            NodeList children = parent.getChildNodes();
            int length = children.getLength();
            // 没有匹配的子元素时保持为 null
            parent = null;

            Element current = null;
            for (int j = 0; j < length; j++) {
                Node child = children.item(j);
                if (child instanceof Element) {
                    parent = (Element) child;
                    if (parent.getTagName().equals(tag)) {
                        if (i == tagTree.length - 1) {
                            elements.add(parent);
                            current = parent;
                            // Continue, not break, so all siblings with the final tag are
                            // gathered.
                            continue;
                        }
                        break;
                    }
                    parent = null;
                }
            }

            if (parent == null) {
                // After the last segment parent may be null because the final child did not match;
                // current restores the last collected element so the loop ends normally.
                parent = current;
            }
            if (parent == null) {
                break;
            }
        }
        return elements;
    }

    /**
     * Concatenates only the direct Text children, which include CDATA sections since they extend
     * Text. Nested element text is skipped and only logged by class name. The result is trimmed.
     */
    public static String getElementText(Element parent) {
        if (parent == null) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        NodeList elements = parent.getChildNodes();
        int length = elements.getLength();
        for (int i = 0; i < length; i++) {
            Node r = elements.item(i);
            if (r instanceof Text) {
                text.append(((Text) r).getNodeValue());
            } else {
                Logger.verbose(r.getClass().getName());
            }
        }
        return text.toString().trim();
    }

    /**
     * Returns null when the path finds nothing, because getElementText maps a null element to
     * null.
     */
    public static String getChildText(Element parent, String tagPath) {
        String result = getElementText(findElement(parent, tagPath));
        return result;
    }

    /**
     * A null or missing file and any parse or I/O error all give null, with the error logged.
     */
    public static Document parseFile(File file) {
        if (file != null && file.exists())
            try {
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                Document doc = parseStream(in);
                return doc;
            } catch (Exception e) {
                Logger.error(e);
            }
        return null;
    }

    /**
     * A null or empty path gives null without touching the file system.
     */
    public static Document parseFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return parseFile(file);
        }
        return null;
    }

    public static Document parseStream(InputStream inStream) {
        if (inStream != null)
            try {
                // Uses the default DocumentBuilderFactory settings and parses the stream as given.
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = db.parse(inStream);
                return doc;
            } catch (Exception e) {
                Logger.error(e);
            }
        return null;
    }

    /**
     * Unlike the file writers, serialization errors here are rethrown as RuntimeException instead
     * of logged.
     */
    public static String toXmlString(Document doc) {
        String result = null;
        XmlSerializer ser = Xml.newSerializer();
        StringWriter sw = new StringWriter();
        try {
            ser.setOutput(sw);
            // Declares UTF-8 with standalone set to true; only the document element is serialized,
            // so nodes outside it are not written.
            ser.startDocument("UTF-8", true);
            writeNode(doc.getDocumentElement(), ser);
            ser.endDocument();
            result = sw.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    public static void writeFile(Document doc, File savedFile) {
        Writer out;

        try {
            // A failure to open the file is logged and nothing is written; otherwise writeDocument
            // writes and closes the writer.
            out = new BufferedWriter(new FileWriter(savedFile));
            writeDocument(doc, out);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void writeFilePath(Document doc, String filePath) {
        Writer out;

        try {
            out = new BufferedWriter(new FileWriter(filePath));
            writeDocument(doc, out);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Decodes &amp; &apos; &lt; &gt; &quot; in place. A candidate is used only if its ';' is at
     * most 6 characters after the '&'. After a replacement, the search resumes one character past
     * the inserted character.
     */
    public static void unescapeEntities(StringBuffer html) {
        // Starting at -1 lets the first offset++ search from index 0. Each pass then resumes one
        // character after the last '&' found.
        int offset = -1;
        do {
            offset++;
            offset = html.indexOf("&", offset);
            int end = html.indexOf(";", offset);
            // Inside a do-while, continue jumps to the loop test, so offset -1 ends the loop and
            // any other skip moves on to the next '&'. For example, "a &lt; b" has '&' at 2 and
            // ';' at 5, a gap of 3, so it is decoded.
            if (offset == -1 || end == -1 || end - offset > 6) {
                continue;
            }
            switch (html.charAt(offset + 1)) {
                case 'a':
                    if (html.charAt(offset + 2) == 'm' && html.charAt(offset + 3) == 'p'
                            && html.charAt(offset + 4) == ';') {
                        // The whole span up to and including the ';' is replaced, so the buffer
                        // shrinks and later indexes shift left.
                        html.replace(offset, end + 1, "&");
                    } else if (html.charAt(offset + 2) == 'p' && html.charAt(offset + 3) == 'o'
                            && html.charAt(offset + 4) == 's') {
                        html.replace(offset, end + 1, "'");
                    }
                    break;
                case 'l':
                    if (html.charAt(offset + 2) == 't' && html.charAt(offset + 3) == ';') {
                        html.replace(offset, end + 1, "<");
                    }
                    break;
                case 'g':
                    if (html.charAt(offset + 2) == 't' && html.charAt(offset + 3) == ';') {
                        html.replace(offset, end + 1, ">");
                    }
                    break;
                case 'q':
                    if (html.charAt(offset + 2) == 'u' && html.charAt(offset + 3) == 'o'
                            && html.charAt(offset + 4) == 't') {
                        html.replace(offset, end + 1, "\"");
                    }
                    break;
            }

        } while (offset != -1);
    }

    /**
     * The given writer is wrapped again in a BufferedWriter, flushed after the document ends and
     * closed in finally. Closing it also closes the writer passed in.
     */
    private static void writeDocument(Document doc, Writer out) {
        XmlSerializer ser;

        Writer bw = out;
        try {
            ser = Xml.newSerializer();
            bw = new BufferedWriter(out);
            ser.setOutput(bw);
            ser.startDocument("UTF-8", true);
            writeNode(doc.getDocumentElement(), ser);
            ser.endDocument();
            bw.flush();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    Logger.verbose(e);
                }
            }
        }
    }

    /**
     * Only text, CDATA, comment and element-like nodes are handled. Calling getAttributes on a node that is
     * not an element returns null and is caught by the catch-all. A failure inside a child leaves
     * the serializer with an unclosed tag.
     */
    private static void writeNode(Node node, XmlSerializer ser) {
        // Reused to hold each attribute node while it is written out.
        Node child;

        try {
            if (node.getNodeType() == Document.TEXT_NODE) {
                ser.text(node.getNodeValue());
            } else if (node.getNodeType() == Document.CDATA_SECTION_NODE) {
                ser.cdsect(node.getNodeValue());
            } else if (node.getNodeType() == Document.COMMENT_NODE) {
                ser.comment(node.getNodeValue());
            } else {
                // Every node type other than text, CDATA and comment is written as a tag named
                // after the node, with an empty namespace.
                ser.startTag("", node.getNodeName());
                String value = node.getNodeValue();
                if (value != null) {
                    ser.text(value);
                }

                NamedNodeMap attrs = node.getAttributes();
                int length = attrs.getLength();
                for (int i = 0; i < length; i++) {
                    child = attrs.item(i);
                    ser.attribute("", child.getNodeName(), child.getNodeValue());

                }
                NodeList children = node.getChildNodes();
                int size = children.getLength();
                for (int i = 0; i < size; i++) {
                    // Recurses depth-first, so children appear between this node's start and end
                    // tags in document order.
                    writeNode(children.item(i), ser);
                }
                ser.endTag("", node.getNodeName());
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

}
