import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites the res/ folders of unpacked AARs, in place, into what Debian's aapt (Android 10)
 * accepts when linked against API 29's framework-res.apk. Run as a single-file program:
 *
 *   java SanitizeAarRes.java <public-framework-names.txt> <unpacked-aar-dir>...
 *
 * public-framework-names.txt: one "type/name" per line (the public resources of framework-res.apk).
 * Each unpacked-aar-dir's res/ is rewritten; the names of the stand-in attrs it needs (see below)
 * go to unpacked-aar-dir/aapt-standins.txt, for the caller to define once for all AARs.
 *
 * What it changes (each is something aapt2 accepts and aapt 10 does not):
 *  - values: {@code <id name="x"/>} becomes {@code <item type="id" name="x"/>}
 *  - values: {@code <dimen>30%</dimen>} becomes {@code <item type="dimen" format="fraction">}
 *  - values: {@code <macro>} definitions are removed and every {@code @macro/name} is replaced by its value
 *  - declare-styleable: a repeated attr is dropped; format= on android: attrs is dropped
 *  - declare-styleable: an android: attr that API 29 lacks (android:lStar ...) becomes a plain attr
 *    named android_X, so the R.styleable field keeps its name (Foo_android_lStar) and library code
 *    that reads it still links; nothing sets it, so it reads as unset
 *  - styles: items for android: attrs that API 29 lacks are dropped
 *  - values: items and resources whose value refers to a framework resource API 29 lacks are dropped
 *  - other XML (layout, color, drawable...): android: attributes API 29 lacks, or whose value refers to
 *    a framework resource it lacks, are dropped; @id/x becomes @+id/x (aapt 10 sees no forward ids)
 *  - folders qualified for an API level above 29 (values-v31, ...) are deleted
 */
public class SanitizeAarRes {
  static final int MAX_API = 29;
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final Pattern VERSION_QUALIFIER = Pattern.compile("(^|-)v(\\d+)($|-)");
  static final Pattern FRAMEWORK_REF =
      Pattern.compile("[@?]\\+?android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  final Set<String> publicFramework = new HashSet<>();
  final Map<String, String> macros = new LinkedHashMap<>();
  final Set<String> standInAttrs = new TreeSet<>();
  final DocumentBuilder builder;
  final Transformer transformer;
  final Map<String, Integer> hits = new java.util.TreeMap<>();
  final Set<String> fileIds = new HashSet<>();
  final Set<String> seenIds = new HashSet<>();
  boolean dryRun;
  int filesChanged;
  int dirsDropped;

  /** counts one use of a rewrite rule (for the report and for -n) */
  boolean hit(String rule) {
    hits.merge(rule, 1, Integer::sum);
    return true;
  }

  SanitizeAarRes() throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setCoalescing(false);
    f.setExpandEntityReferences(false);
    builder = f.newDocumentBuilder();
    transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
  }

  public static void main(String[] args) throws Exception {
    SanitizeAarRes s = new SanitizeAarRes();
    int first = 0;
    if (args.length > 0 && args[0].equals("-n")) { // dry run: only report what would change, per AAR
      s.dryRun = true;
      first = 1;
    }
    if (args.length < first + 1) {
      System.err.println("usage: SanitizeAarRes [-n] <public-framework-names.txt> <unpacked-aar-dir>...");
      System.exit(2);
    }
    s.publicFramework.addAll(Files.readAllLines(Path.of(args[first])));
    List<Path> aarDirs = new ArrayList<>();
    for (int i = first + 1; i < args.length; i++) {
      if (Files.isDirectory(Path.of(args[i], "res"))) aarDirs.add(Path.of(args[i]));
    }
    for (Path aar : aarDirs) s.collectMacros(aar.resolve("res"));
    Set<String> all = new TreeSet<>();
    for (Path aar : aarDirs) {
      s.standInAttrs.clear();
      s.hits.clear();
      s.sanitize(aar.resolve("res"));
      if (!s.dryRun) Files.write(aar.resolve("aapt-standins.txt"), s.standInAttrs);
      all.addAll(s.standInAttrs);
      if (s.dryRun || System.getenv("SANITIZE_VERBOSE") != null) {
        System.out.println(aar.getFileName() + ": " + (s.hits.isEmpty() ? "links as it is" : s.hits));
      }
    }
    System.out.println("sanitize: " + aarDirs.size() + " res folders, " + s.filesChanged
        + " files changed, " + s.dirsDropped + " folders above API " + MAX_API + " dropped, "
        + s.macros.size() + " macros inlined, stand-ins for " + all);
  }

  boolean known(String type, String name) {
    return publicFramework.contains((type == null ? "attr" : type) + "/" + name);
  }

  /** true if every @android:/?android: reference in the text is a public API 29 resource */
  boolean refsKnown(String text) {
    Matcher m = FRAMEWORK_REF.matcher(text);
    while (m.find()) {
      String type = m.group(1);
      if (text.charAt(m.start()) == '?' && type == null) type = "attr";
      if (type == null) continue;
      if (!known(type, m.group(2))) return false;
    }
    return true;
  }

  String inlineMacros(String text) {
    for (int round = 0; round < 10 && text.contains("@macro/"); round++) {
      Matcher m = MACRO_REF.matcher(text);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = macros.get(m.group(1));
        m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v.trim() : m.group()));
      }
      m.appendTail(sb);
      text = sb.toString();
    }
    return text;
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.toString().endsWith(".xml")).sorted().toList();
    }
  }

  static List<Path> subDirs(Path res) throws IOException {
    try (Stream<Path> s = Files.list(res)) {
      return s.filter(Files::isDirectory).sorted().toList();
    }
  }

  void collectMacros(Path res) throws Exception {
    for (Path dir : subDirs(res)) {
      if (!dir.getFileName().toString().startsWith("values")) continue;
      for (Path file : xmlFiles(dir)) {
        String raw = Files.readString(file, StandardCharsets.UTF_8);
        if (!raw.contains("<macro")) continue;
        Document doc = builder.parse(file.toFile());
        NodeList list = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
          if (list.item(i) instanceof Element e && e.getTagName().equals("macro")) {
            macros.putIfAbsent(e.getAttribute("name"), e.getTextContent());
          }
        }
      }
    }
  }

  void sanitize(Path res) throws Exception {
    for (Path dir : subDirs(res)) {
      String name = dir.getFileName().toString();
      Matcher v = VERSION_QUALIFIER.matcher(name.substring(name.indexOf('-') + 1));
      if (name.contains("-") && v.find() && Integer.parseInt(v.group(2)) > MAX_API) {
        if (!dryRun) deleteTree(dir);
        hit("drop-folder-" + name);
        dirsDropped++;
        continue;
      }
      boolean values = name.startsWith("values");
      for (Path file : xmlFiles(dir)) {
        Document doc;
        try {
          doc = builder.parse(file.toFile());
        } catch (Exception e) {
          continue; // not XML we understand (or a raw/ file): leave it
        }
        if (!values) {
          fileIds.clear();
          seenIds.clear();
          Matcher m = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)").matcher(Files.readString(file));
          while (m.find()) fileIds.add(m.group(1));
        }
        boolean changed = values ? fixValues(doc) : fixXml(doc.getDocumentElement());
        if (changed && !dryRun) {
          transformer.transform(new DOMSource(doc), new StreamResult(file.toFile()));
          filesChanged++;
        }
      }
    }
  }

  boolean fixValues(Document doc) {
    boolean changed = false;
    Element root = doc.getDocumentElement();
    for (Element e : children(root)) {
      String tag = e.getTagName();
      if (tag.equals("macro")) {
        root.removeChild(e);
        changed = hit("macro");
        continue;
      }
      if (tag.equals("id")) {
        Element item = doc.createElement("item");
        item.setAttribute("type", "id");
        item.setAttribute("name", e.getAttribute("name"));
        root.replaceChild(item, e);
        changed = hit("id-tag");
        continue;
      }
      if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) { // aapt 10: no fraction dimens
        Element item = doc.createElement("item");
        item.setAttribute("type", "dimen");
        item.setAttribute("format", "fraction");
        item.setAttribute("name", e.getAttribute("name"));
        item.setTextContent(e.getTextContent().trim());
        root.replaceChild(item, e);
        changed = hit("fraction-dimen");
        continue;
      }
      if (tag.equals("declare-styleable")) {
        changed |= fixStyleable(e);
        continue;
      }
      if (tag.equals("style")) {
        for (Element item : children(e)) {
          String itemName = item.getAttribute("name");
          String text = item.getTextContent();
          if (text.contains("@macro/")) {
            item.setTextContent(inlineMacros(text));
            text = item.getTextContent();
            changed = hit("macro-use");
          }
          boolean unknownAttr = itemName.startsWith("android:") && !known("attr", itemName.substring(8));
          if (unknownAttr || !refsKnown(text)) {
            e.removeChild(item);
            changed = hit(unknownAttr ? "style-item-new-android-attr" : "style-item-new-framework-ref");
          }
        }
        String parent = e.getAttribute("parent");
        if (!parent.isEmpty() && !refsKnown(parent.startsWith("@") ? parent : "")) {
          e.removeAttribute("parent");
          changed = hit("style-parent-new-framework-style");
        }
        continue;
      }
      // any other resource (color, dimen, string, array, item...): fix macros, drop on unknown refs
      String text = e.getTextContent();
      if (text.contains("@macro/")) {
        for (Node t : textNodes(e)) t.setNodeValue(inlineMacros(t.getNodeValue()));
        changed = hit("macro-use");
        text = e.getTextContent();
      }
      if (!refsKnown(text)) {
        root.removeChild(e);
        changed = hit("value-new-framework-ref");
      }
    }
    return changed;
  }

  boolean fixStyleable(Element styleable) {
    boolean changed = false;
    Set<String> seen = new HashSet<>();
    for (Element attr : children(styleable)) {
      if (!attr.getTagName().equals("attr")) continue;
      String n = attr.getAttribute("name");
      if (!seen.add(n)) {
        styleable.removeChild(attr);
        changed = hit("styleable-duplicate-attr");
        continue;
      }
      if (n.startsWith("android:")) {
        if (attr.hasAttribute("format")) {
          attr.removeAttribute("format");
          changed = hit("styleable-android-attr-format");
        }
        for (Element child : children(attr)) {
          attr.removeChild(child);
          changed = hit("styleable-android-attr-values");
        }
        String bare = n.substring(8);
        if (!known("attr", bare)) {
          attr.setAttribute("name", "android_" + bare);
          standInAttrs.add("android_" + bare);
          changed = hit("styleable-new-android-attr:" + bare);
        }
      }
    }
    return changed;
  }

  boolean fixXml(Element e) {
    boolean changed = false;
    NamedNodeMap attrs = e.getAttributes();
    List<Attr> drop = new ArrayList<>();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      String value = a.getValue();
      if (value.contains("@macro/")) {
        a.setValue(inlineMacros(value));
        value = a.getValue();
        changed = hit("macro-use");
      }
      if (value.startsWith("@+id/")) seenIds.add(value.substring(5));
      if (value.startsWith("@id/")) { // aapt 10 does not look ahead for an @+id later in the file
        String id = value.substring(4);
        if (fileIds.contains(id) && !seenIds.contains(id)) hit("forward-id-ref");
        a.setValue("@+id/" + id);
        value = a.getValue();
        changed = true; // rewriting every @id/ is harmless; only forward ones are counted
      }
      boolean unknownAttr = ANDROID_NS.equals(a.getNamespaceURI()) && !known("attr", a.getLocalName());
      if (unknownAttr || !refsKnown(value)) drop.add(a);
    }
    for (Attr a : drop) {
      e.removeAttributeNode(a);
      changed = hit(ANDROID_NS.equals(a.getNamespaceURI()) && !known("attr", a.getLocalName())
          ? "xml-new-android-attr:" + a.getLocalName() : "xml-new-framework-ref");
    }
    for (Element c : children(e)) changed |= fixXml(c);
    return changed;
  }

  static List<Element> children(Element parent) {
    List<Element> out = new ArrayList<>();
    NodeList list = parent.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i) instanceof Element e) out.add(e);
    }
    return out;
  }

  static List<Node> textNodes(Node n) {
    List<Node> out = new ArrayList<>();
    NodeList list = n.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node c = list.item(i);
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) out.add(c);
      else out.addAll(textNodes(c));
    }
    return out;
  }

  static void deleteTree(Path p) throws IOException {
    try (Stream<Path> s = Files.walk(p)) {
      s.sorted((a, b) -> b.getNameCount() - a.getNameCount()).map(Path::toFile).forEach(File::delete);
    }
  }
}
