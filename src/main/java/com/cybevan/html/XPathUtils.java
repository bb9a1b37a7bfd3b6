/*
 * Reads attributes, text and numbers out of a dom4j document by XPath. The instance methods pass
 * the stored document to static methods that accept any start node, so the same lookups also work
 * on a sub-node. Every single-value lookup goes through getOneNodeFromNode, which requires exactly
 * one match and otherwise throws ExtractionException. The overloads that take a default catch that
 * exception and return the default instead. Text is built by walking element children recursively,
 * and br elements become newlines.
 */
package com.cybevan.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Helper class for parsing the content of an HTML document.
 */
public class XPathUtils {
   private Document _doc;

    /**
     * Every instance lookup below starts its XPath at this document.
     */
    public XPathUtils(Document doc) {
        _doc = doc;
    }

    public String getAttribute(String xpath, String attribute) throws ExtractionException {
        return getAttributeFromNode(_doc, xpath, attribute);
    }

    public String getAttribute(String xpath, String attribute, String defaultValue) {
        return getAttributeFromNode(_doc, xpath, attribute, defaultValue);
    }

    public String getText(String xpath) throws ExtractionException {
        return getTextFromNode(_doc, xpath);
    }

    public String getText(String xpath, String defaultValue) {
        return getTextFromNode(_doc, xpath, defaultValue);
    }

    public int getInteger(String xpath) throws ExtractionException {
        return getIntegerFromNode(_doc, xpath);
    }

    public int getInteger(String xpath, int defaultValue) {
        return getIntegerFromNode(_doc, xpath, defaultValue);
    }

    public double getDouble(String xpath) throws ExtractionException {
        return getDoubleFromNode(_doc, xpath);
    }

    public double getDouble(String xpath, double defaultValue) {
        return getDoubleFromNode(_doc, xpath, defaultValue);
    }

    public List<Node> getNodes(String xpath) throws ExtractionException {
        return getNodesFromNode(_doc, xpath);
    }

    // ------------------------------------------------------------------
    // Methods that work with node objects
    // ------------------------------------------------------------------
    
    public static String getAttributeFromNode(Node node, String xpath, String attribute) throws ExtractionException {
        // Selects the one matching node, then reads its attribute with a relative XPath: "href"
        // becomes "./@href". A missing attribute selects no nodes and so throws
        // ExtractionException.
        return getTextFromNode(getOneNodeFromNode(node, xpath), "./@" + attribute);
    }

    public static String getAttributeFromNode(Node node, String xpath, String attribute,
            String defaultValue) {
        // Any ExtractionException, whether from no match or from several matches, becomes
        // defaultValue.
        try {
            return getAttributeFromNode(node, xpath, attribute);
        } catch (ExtractionException e) {
            return defaultValue;
        }
    }

    /**
     * A non-element node returns its own text, and an element concatenates its children's text
     * depth-first. stripReturns replaces each CR or LF with a space in leaf text only, so the "\n"
     * returned for a br survives: <p>a<br/>b</p> gives "a\nb".
     */
    public static String getTextFromNode(Node node, boolean stripReturns) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            // TODO - should we optionally do whitespace collapsing here?
            String result = node.getText();
            if (stripReturns) {
                return result.replaceAll("[\n\r]", " ");
            } else {
                return result;
            }
        } else {
            // We have to recursively handle sub-elements
            if (node.getName().equalsIgnoreCase("br")) {
                return "\n";
            } else {
                StringBuilder result = new StringBuilder();
                // The result is never null here, because this branch only runs for elements.
                List<Node> children = getChildrenFromNode(node);
                for (Node child : children) {
                    result.append(getTextFromNode(child, stripReturns));
                }
                
                return result.toString();
            }
        }
    }
    /**
     * stripReturns defaults to false, so line breaks in the text are kept.
     */
    public static String getTextFromNode(Node node, String xpath) throws ExtractionException {
        return getTextFromNode(getOneNodeFromNode(node, xpath), false);
    }

    public static String getTextFromNode(Node node, String xpath, boolean stripReturns) throws ExtractionException {
        return getTextFromNode(getOneNodeFromNode(node, xpath), stripReturns);
    }

    public static String getTextFromNode(Node node, String xpath, String defaultValue) {
        try {
            return getTextFromNode(node, xpath);
        } catch (ExtractionException e) {
            return defaultValue;
        }
    }

    public static int getIntegerFromNode(Node node, String xpath) throws ExtractionException {
        try {
            // The node text is parsed as-is with no trimming, so " 5" fails Integer.parseInt and
            // is reported as an ExtractionException.
            return Integer.parseInt(getOneNodeFromNode(node, xpath).getText());
        } catch (NumberFormatException e) {
            throw new ExtractionException("Invalid integer found for XPath \"" + xpath + "\"");
        }
    }

    public static int getIntegerFromNode(Node node, String xpath, int defaultValue) {
        try {
            return getIntegerFromNode(node, xpath);
        } catch (ExtractionException e) {
            return defaultValue;
        }
    }

    public static double getDoubleFromNode(Node node, String xpath) throws ExtractionException {
        try {
            // NumberFormatException is converted so that callers, including the default overload,
            // only see ExtractionException.
            return Double.parseDouble(getOneNodeFromNode(node, xpath).getText());
        } catch (NumberFormatException e) {
            throw new ExtractionException("Invalid double found for XPath \"" + xpath + "\"");
        }
    }

    public static double getDoubleFromNode(Node node, String xpath, double defaultValue) {
        try {
            return getDoubleFromNode(node, xpath);
        } catch (ExtractionException e) {
            return defaultValue;
        }
    }

    /**
     * A null or empty result and more than one match are both errors, so an XPath that matches
     * several nodes fails instead of taking the first.
     */
    public static Node getOneNodeFromNode(Node node, String xpath) throws ExtractionException {
        List<Node> nodes = node.selectNodes(xpath);
        if ((nodes == null) || (nodes.size() == 0)) {
            throw new ExtractionException("No nodes found for XPath \"" + xpath + "\"");
        } else if (nodes.size() != 1) {
            throw new ExtractionException("Multiple nodes found for XPath \"" + xpath + "\"");
        } else {
            return nodes.get(0);
        }
    }

    /**
     * Unlike getOneNodeFromNode, any non-empty count is accepted, and only an empty match is an
     * error.
     */
    public static List<Node> getNodesFromNode(Node node, String xpath) throws ExtractionException {
        List<Node> nodes = node.selectNodes(xpath);
        if ((nodes == null) || (nodes.size() == 0)) {
            throw new ExtractionException("No nodes found for XPath \"" + xpath + "\"");
        } else {
            return nodes;
        }
    }

    // ------------------------------------------------------------------
    // Other private/public utility methods
    // ------------------------------------------------------------------

    /**
     * Return a list of the children of node.
     * 
     * @param node
     * @return List<Node> of child node, or null.
     */
    public static List<Node> getChildrenFromNode(Node node) {
        // Non-elements return null, so getTextFromNode checks the node type before calling this.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        } else {
            Element e = (Element)node;
            // The list is sized to nodeCount, and it holds every content node in document order,
            // text nodes as well as elements.
            List<Node> result = new ArrayList<Node>(e.nodeCount());
            Iterator<Node> iter = e.nodeIterator();
            while (iter.hasNext()) {
                result.add(iter.next());
            }
            
            return result;
        }
    }

}
