/*
 * Each test starts from a fresh document parsed from one fixed snippet, with a fresh extractor
 * built over it. The tests check BaseExtractor and XPathUtils for attribute, text, number and node
 * lookups, fallback defaults, the prefix and regex string helpers, and the exact
 * ExtractionException messages.
 */
package com.cybevan.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.Before;
import org.junit.Test;

public class BaseExtractorTest {
    /**
     * DocumentHelper parses XML, so the markup keeps a closed br and quoted attributes. Two rows
     * share class 'row', so a single-node lookup on //tr fails. The span 'bad' holds non-numeric
     * text to drive the fallback and error cases.
     */
    private static final String PAGE = "<html><head><title>Shop</title></head><body>"
            + "<a id='home' href='/index.html' class='nav'>Home</a>"
            + "<p id='desc'>Fine <b>red</b> cup<br/>for tea</p>"
            + "<p id='multi'>line one\nline two</p>"
            + "<span id='qty'>12</span><span id='bad'>twelve</span><span id='price'> 3.25 </span>"
            + "<table><tr class='row'><td>Cup</td><td>2</td></tr>"
            + "<tr class='row'><td>Pot</td><td>1</td></tr></table>"
            + "</body></html>";

    private static class PageExtractor extends BaseExtractor {
        PageExtractor(Document doc) {
            super(doc);
        }
    }

    private Document _doc;
    private PageExtractor _extractor;

    @Before
    public void setUp() throws Exception {
        _doc = DocumentHelper.parseText(PAGE);
        _extractor = new PageExtractor(_doc);
    }

    @Test
    public void attributes() throws Exception {
        assertEquals("nav", _extractor.getAttribute("//a[@id='home']", "class"));
        assertEquals("/index.html", _extractor.getHrefAttribute("//a[@id='home']"));
        assertEquals("none", _extractor.getHrefAttribute("//p[@id='desc']", "none"));
        assertEquals("none", _extractor.getAttribute("//div", "class", "none"));
    }

    @Test
    public void text() throws Exception {
        // The inline b tag is expected to vanish while its text stays, and br becomes a newline.
        assertEquals("Fine red cup\nfor tea", _extractor.getText("//p[@id='desc']"));
        // With the flag set to true, the newline inside the paragraph is expected to collapse to a
        // single space.
        assertEquals("line one line two", XPathUtils.getTextFromNode(_doc, "//p[@id='multi']", true));
        assertEquals("none", _extractor.getText("//div", "none"));
    }

    @Test
    public void integers() throws Exception {
        assertEquals(12, _extractor.getInteger("//span[@id='qty']"));
        assertEquals(-1, _extractor.getInteger("//span[@id='bad']", -1));
    }

    @Test
    public void doubles() throws Exception {
        // The spaces around ' 3.25 ' are expected to be trimmed before parsing; a delta of 0.0
        // demands an exact match.
        assertEquals(3.25, _extractor.getDouble("//span[@id='price']"), 0.0);
        assertEquals(0.5, _extractor.getDouble("//span[@id='bad']", 0.5), 0.0);
    }

    @Test
    public void nodesAndNodeLookups() throws Exception {
        List<Node> rows = _extractor.getNodes("//tr[@class='row']");
        assertEquals(2, rows.size());
        Node row = rows.get(1);
        assertEquals("Pot", XPathUtils.getTextFromNode(row, "./td[1]"));
        assertEquals(1, XPathUtils.getIntegerFromNode(row, "./td[2]"));
        assertEquals(2, XPathUtils.getChildrenFromNode(row).size());
        // No match gives null rather than an empty list, so callers must check for null.
        assertNull(_extractor.getNodes("//div"));
    }

    @Test
    public void prefixHelpers() {
        assertEquals("42", BaseExtractor.fromPrefix("id: 42 left", "id: "));
        assertNull(BaseExtractor.fromPrefix("no id here", "id: "));
        assertEquals("3", BaseExtractor.stripPrefix("Price: 3", "Price: "));
        // Only the first match is removed: '123' goes and '456' stays, giving 'abcdef456'.
        assertEquals("abcdef456", BaseExtractor.stripRegex("abc123def456", "\\d+"));
    }

    @Test
    public void regexSpan() throws Exception {
        assertEquals("12-34", BaseExtractor.getStringFromString("no. 12-34 ok", "\\d+-\\d+"));
        // With groups, the expected value runs from the start of the first group to the end of the
        // last. In 'x12-34y' that gives '12-34', which drops x and y but keeps the dash between
        // the groups.
        assertEquals("12-34", BaseExtractor.getStringFromString("a x12-34y b", "x(\\d+)-(\\d+)y"));
        assertEquals("none", BaseExtractor.getStringFromString("abc", "\\d+", "none"));
    }

    @Test
    public void doublesInText() throws Exception {
        // The text after the prefix is read as a signed number, so '-3.50 USD' gives -3.5 and the
        // unit is ignored.
        assertEquals(-3.5, BaseExtractor.getDoubleFromString("price: -3.50 USD", "price: "), 0.0);
        // The string form keeps the sign and trailing zero as written instead of reformatting a
        // double.
        assertEquals("+1.50", BaseExtractor.getDoubleAsStringFromString("change +1.50", "change ", "?"));
        // '42' has no decimal point, so the fallback 9.0 is expected rather than 42.0.
        assertEquals(9.0, BaseExtractor.getDoubleFromString("price: 42", "price: ", 9.0), 0.0);
        assertEquals("?", BaseExtractor.getDoubleAsStringFromString("price: n/a", "price: ", "?"));
    }

    @Test
    public void errorsCarryTheirMessage() {
        assertEquals("No nodes found for XPath \"//div\"",
                assertThrows(ExtractionException.class, () -> _extractor.getText("//div")).getMessage());
        assertEquals("Multiple nodes found for XPath \"//tr\"",
                assertThrows(ExtractionException.class, () -> XPathUtils.getOneNodeFromNode(_doc, "//tr")).getMessage());
        assertEquals("Invalid integer found for XPath \"//span[@id='bad']\"",
                assertThrows(ExtractionException.class, () -> _extractor.getInteger("//span[@id='bad']")).getMessage());
        assertEquals("Invalid double found for XPath \"//span[@id='bad']\"",
                assertThrows(ExtractionException.class, () -> _extractor.getDouble("//span[@id='bad']")).getMessage());
        assertEquals("No substring value found in \"abc\" with regex \"\\d+\"",
                assertThrows(ExtractionException.class, () -> BaseExtractor.getStringFromString("abc", "\\d+")).getMessage());
    }
}
