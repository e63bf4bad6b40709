/*
 * Turns a Config.cgi reply body into a flat list of KeyValue entries. parse picks the format by
 * the first non-blank character: a leading "<" goes to the DOM parser and a recursive walk in
 * addElement, and anything else is split into lines. Null input and XML that fails to parse both
 * return null, while a text body with no usable lines returns an empty list.
 */
package app.net;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the replies of the camera's Config.cgi. A text reply starts with the status number on
 * its own line, which becomes the entry "FNCgiErrorCode", then a status word ("OK" or "?"), then
 * "Property.Name=value" lines. An XML reply (file lists) gives one entry per leaf element, named
 * by its element path ("DCIM.file.name") and carrying the element's attributes. Returns null for
 * a reply that does not parse.
 */
public class ResponseParser {
    private static final String ERROR_CODE = "FNCgiErrorCode";

    public static ArrayList<KeyValue> parse(String body) {
        if (body == null) {
            return null;
        }
        ArrayList<KeyValue> entries = new ArrayList<>();
        if (body.trim().startsWith("<")) {
            try {
                // The body is trimmed again before parsing, because an XML declaration must come
                // first in the document.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                addElement(root, root.getTagName(), entries);
            } catch (Exception e) {
                AppLog.error("ResponseParser", "bad XML reply: " + e.getMessage());
                return null;
            }
            return entries;
        }
        // Splits on LF or CRLF, and only whole lines are trimmed, so "Camera.Mode = VIDEO" gives
        // key "Camera.Mode " and value " VIDEO".
        String[] lines = body.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            // The key ends at the first '=', so a value may hold more '=' signs; a line that
            // starts with '=' is skipped.
            if (eq > 0) {
                entries.add(new KeyValue(line.substring(0, eq), line.substring(eq + 1), new HashMap<String, String>()));
            } else if (i == 0 && line.matches("-?\\d+")) {
                entries.add(new KeyValue(ERROR_CODE, line, new HashMap<String, String>()));
            }
        }
        return entries;
    }

    private static void addElement(Element element, String path, ArrayList<KeyValue> entries) {
        boolean leaf = true;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                leaf = false;
                addElement((Element) child, path + "." + ((Element) child).getTagName(), entries);
            }
        }
        if (leaf) {
            Map<String, String> attributes = new HashMap<>();
            NamedNodeMap map = element.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
            }
            // Attributes of inner elements are not kept; a leaf carries only its own.
            entries.add(new KeyValue(path, element.getTextContent().trim(), attributes));
        }
    }
}
