/*
 * Parses the app manifest once and indexes its permission names and its application children by
 * tag plus android:name. It then walks each library manifest in argument order and imports only
 * entries whose key is not yet indexed. A component already present gets only the library's
 * children whose tag-and-name it lacks, so the first manifest to declare a key decides that
 * component's attributes. The tools: cleanup and placeholder replacement run once after all
 * merging, over the whole tree, before the result is written indented to the output path.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A small manifest merger for the build (run as {@code java MergeManifests.java}): adds the libraries'
 * uses-permission and application components to the app's manifest, merges the children of components
 * that several manifests declare (such as androidx.startup's provider) and replaces ${applicationId}. An element of
 * the app's manifest marked tools:node="remove" keeps the libraries' element of its name out and is dropped itself
 * (e.g. WorkManager's start-up initializer, for on-demand initialisation); tools: attributes are dropped.
 * Usage: MergeManifests PACKAGE APP_MANIFEST OUT LIBRARY_MANIFEST...
 */
public class MergeManifests {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String TOOLS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        String pkg = args[0];
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document app = builder.parse(new File(args[1]));
        Element manifest = app.getDocumentElement();
        Element application = first(manifest, "application");
        Set<String> permissions = new HashSet<>();
        for (Element e : children(manifest, "uses-permission")) permissions.add(e.getAttributeNS(ANDROID, "name"));
        Map<String, Element> components = new HashMap<>();
        // The key joins tag and android:name, e.g.
        // "provider:androidx.startup.InitializationProvider", so an activity and a service with
        // the same name stay separate; a later app element with the same key replaces the earlier
        // one in the map.
        for (Element e : children(application, null)) components.put(e.getTagName() + ":" + e.getAttributeNS(ANDROID, "name"), e);

        // Arguments 0 to 2 are the package, app manifest and output path, so libraries start at
        // index 3.
        for (int i = 3; i < args.length; i++) {
            Element lib = builder.parse(new File(args[i])).getDocumentElement();
            for (Element e : children(lib, "uses-permission")) {
                // Set.add returns false for a name already present, so each permission is added at
                // most once; inserting before application keeps permissions ahead of it.
                if (permissions.add(e.getAttributeNS(ANDROID, "name"))) {
                    manifest.insertBefore(app.importNode(e, true), application);
                }
            }
            Element libApplication = first(lib, "application");
            // A library without an application element contributes only permissions.
            if (libApplication == null) continue;
            for (Element e : children(libApplication, null)) {
                String key = e.getTagName() + ":" + e.getAttributeNS(ANDROID, "name");
                Element existing = components.get(key);
                if (existing == null) {
                    // importNode copies the element into the app's document, which appendChild
                    // needs; registering the copy lets a later library with the same key merge
                    // into it.
                    Element copy = (Element) app.importNode(e, true);
                    application.appendChild(copy);
                    components.put(key, copy);
                } else {
                    // Only direct children are compared; a new child is imported with its whole
                    // subtree, while a child whose key matches keeps its existing content.
                    Set<String> names = new HashSet<>();
                    for (Element c : children(existing, null)) names.add(c.getTagName() + ":" + c.getAttributeNS(ANDROID, "name"));
                    for (Element c : children(e, null)) {
                        if (names.add(c.getTagName() + ":" + c.getAttributeNS(ANDROID, "name"))) {
                            existing.appendChild(app.importNode(c, true));
                        }
                    }
                }
            }
        }
        // Runs only after merging, so an app element marked remove still holds its key while
        // libraries are merged, which blocks their copy, and only then is dropped.
        dropToolsMarks(manifest);
        // Runs after merging so placeholders in imported library elements are replaced as well.
        replacePlaceholders(manifest, pkg);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(app), new StreamResult(new File(args[2])));
    }

    /** Removes the elements marked tools:node="remove" and the tools: attributes of the others. */
    private static void dropToolsMarks(Element element) {
        // children returns a separate list, so removing a child does not shift this loop the way
        // it would shift the live NodeList.
        for (Element child : children(element, null)) {
            if ("remove".equals(child.getAttributeNS(TOOLS, "node"))) {
                element.removeChild(child);
            } else {
                dropToolsMarks(child);
            }
        }
        // Walks backwards because the attribute map is live and removal shifts later indexes; the
        // value test also drops the xmlns:tools declaration, whose value is the tools URI.
        for (int i = element.getAttributes().getLength() - 1; i >= 0; i--) {
            Node attribute = element.getAttributes().item(i);
            if (TOOLS.equals(attribute.getNamespaceURI()) || TOOLS.equals(attribute.getNodeValue())) {
                element.removeAttributeNode((org.w3c.dom.Attr) attribute);
            }
        }
    }

    private static void replacePlaceholders(Element element, String pkg) {
        // Every attribute value is rewritten, including namespace declarations; values without the
        // placeholder stay unchanged.
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            attribute.setNodeValue(attribute.getNodeValue().replace("${applicationId}", pkg));
        }
        for (Element child : children(element, null)) replacePlaceholders(child, pkg);
    }

    private static Element first(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Collects only direct element children, skipping text and comments; a null tag matches every
     * element, and the tag is compared by its full name.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && (tag == null || ((Element) nodes.item(i)).getTagName().equals(tag))) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }
}
