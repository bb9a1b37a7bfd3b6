package com.cybevan.html;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Base class for extracting bits of info from a complex HTML document.
 */
public abstract class BaseExtractor {
    /**
     * The first group has an empty alternative, so it always takes part in a match and start(1) in
     * getStringFromString is never -1. A decimal point is required, so "42" does not match.
     * Example: with prefix "price: ", the input "price: -3.50" yields "-3.50", sign included.
     */
    public static final String DOUBLE_REGEX = "(|\\+|\\-)(\\d+\\.\\d+)";

    private XPathUtils _xpathUtils;
    
    public BaseExtractor(Document doc) {
        _xpathUtils = new XPathUtils(doc);
    }
    
    // ------------------------------------------------------------------
    // XPath-centric methods that end up calling on XPathUtils
    // ------------------------------------------------------------------
    
    public String getHrefAttribute(String xpath) throws ExtractionException {
        return getAttribute(xpath, "href");
    }

    public String getHrefAttribute(String xpath, String defaultValue) {
        return getAttribute(xpath, "href", defaultValue);
    }

    public String getAttribute(String xpath, String attribute) throws ExtractionException {
        return _xpathUtils.getAttribute(xpath, attribute);
    }

    public String getAttribute(String xpath, String attribute, String defaultValue) {
        return _xpathUtils.getAttribute(xpath, attribute, defaultValue);
    }

    public String getText(String xpath) throws ExtractionException {
        return _xpathUtils.getText(xpath);
    }

    public String getText(String xpath, String defaultValue) {
        return _xpathUtils.getText(xpath, defaultValue);
    }

    public int getInteger(String xpath) throws ExtractionException {
        return _xpathUtils.getInteger(xpath);
    }

    public int getInteger(String xpath, int defaultValue) {
        return _xpathUtils.getInteger(xpath, defaultValue);
    }

    public double getDouble(String xpath) throws ExtractionException {
        return _xpathUtils.getDouble(xpath);
    }

    public double getDouble(String xpath, double defaultValue) {
        return _xpathUtils.getDouble(xpath, defaultValue);
    }

    /**
     * Returns null, never an empty list, when nothing matches, because the underlying call throws
     * on zero matches.
     */
    public List<Node> getNodes(String xpath) {
        try {
            return _xpathUtils.getNodes(xpath);
        } catch (ExtractionException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------
    // String manipulation methods
    // ------------------------------------------------------------------
    
    /**
     * Return the substring of <i>input</i> that starts after the first (case-sensitive) occurrence of
     * the <i>prefix</i> string and ends before the first space after that, if one occurs. If no 
     * <i>prefix</i> is found in <i>input</i>, return <b>null</b>.
     * 
     * @param input
     * @param prefix
     * @return String, or null if <i>prefix</i> doesn't appear in <i>input</i>.
     */
    public static String fromPrefix(String input, String prefix) {
        if (input == null) {
            return null;
        }
        
        int offset = input.indexOf(prefix);
        if (offset == -1) {
            return null;
        }
        offset += prefix.length();
        
        // Now we want to return to the next space
        int endOffset = input.indexOf(' ', offset);
        if (endOffset == -1) {
            return input.substring(offset);
        } else {
            return input.substring(offset, endOffset);
        }
    }

    /**
     * Return a (sub)string of the input string after removing a prefix that matches the value
     * of <i>prefix</i>. If <i>prefix</i> can't be found at the start of input, return input
     * unmodified.
     * 
     * @param input - string to be modified
     * @param prefix - string to (possibly) be removed
     * @return input with first <i>prefix</i> string removed.
     */
    public static String stripPrefix(String input, String prefix) {
        if (input == null) {
            return null;
        }
        
        if (input.startsWith(prefix)) {
            return input.substring(prefix.length(), input.length());
        } else {
            return input;
        }
    }
    
    public static String stripRegex(String input, String regex) {
        if (input == null) {
            return null;
        }
        
        // The regex is not anchored, so only its first match anywhere in input is removed.
        return input.replaceFirst(regex, "");
    }
    
    /**
     * Any text between the first and last group is kept in the result. The whole match is returned
     * only when the regex has no groups.
     */
    public static String getStringFromString(String input, String regex) throws ExtractionException {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (!matcher.find()) {
            throw new ExtractionException(String.format("No substring value found in \"%s\" with regex \"%s\"", input, regex));
        }
        
        // Here we're assuming that we're using groups to identify the string
        // we want to extract. If the group count is zero, then just return
        // the part of the string that matched. Otherwise return the span from
        // the start of the first group to the end of the last group.
        if (matcher.groupCount() == 0) {
            return input.substring(matcher.start(), matcher.end());
        } else {
            // This throws StringIndexOutOfBoundsException if group 1 or the last group did not
            // take part in the match.
            return input.substring(matcher.start(1), matcher.end(matcher.groupCount()));
        }
    }
    
    public static String getStringFromString(String input, String regex, String defaultValue) {
        try {
            return getStringFromString(input, regex);
        } catch (ExtractionException e) {
            return defaultValue;
        }
    }
    
    public static double getDoubleFromString(String input, String prefix) throws ExtractionException {
        // The prefix is regex syntax, not literal text. A group inside it becomes group 1 and
        // widens the returned span to start inside the prefix.
        String doubleStr = getStringFromString(input, prefix + DOUBLE_REGEX);
        
        try {
            return Double.parseDouble(doubleStr);
        } catch (NumberFormatException e) {
            throw new ExtractionException(String.format("Invalid double value found in \"%s\" with prefix \"%s\"", input, prefix));
        }
    }
    
    public static double getDoubleFromString(String input, String prefix, double defaultValue) {
        try {
            return getDoubleFromString(input, prefix);
        } catch (ExtractionException e) {
            return defaultValue;
        }
    }
    
    /**
     * The number is returned as matched, not reformatted. Example: "+1.50" stays "+1.50".
     */
    public static String getDoubleAsStringFromString(String input, String prefix, String defaultValue) {
        try {
            String doubleStr = getStringFromString(input, prefix + DOUBLE_REGEX);
            // Make sure it parses as a double.
            Double.parseDouble(doubleStr);
            return doubleStr;
        } catch (Exception e) {
            // Either couldn't match the pattern, or the number part of the string is invalid
            return defaultValue;
        }
    }
    
}
